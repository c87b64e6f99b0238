/*
 * A compound view for a purchase form with two checkboxes and a note text. One checkbox means
 * "don't show again" and is saved in preferences. The other is an agreement checkbox that opens
 * the agreement page when clicked and cannot be unchecked. init loads the saved preference before
 * attaching listeners, so restoring the state does not write it back. Callers set and read the
 * note text and check isCheckedPurchaseNote before proceeding.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.AdvertisementWebViewActivity;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

public class PurchaseNoteView extends LinearLayout {
    private CheckBox mCkNoTip;
    private CheckBox mCkPurchaseNote;
    private TextView mTvPurchaseNote;

    public PurchaseNoteView(Context context) {
        super(context);
        init();
    }

    public PurchaseNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_purchase_note_view, this);
        mCkNoTip = (CheckBox) findViewById(R.id.ck_no_tips);
        mCkPurchaseNote = (CheckBox) findViewById(R.id.ck_purchase_note);
        mTvPurchaseNote = (TextView) findViewById(R.id.tv_purchase_note);

        Spanned ckText = Html.fromHtml("我已阅读<font color='#ffd900'>《<u>团800手机代购协议</u>》</font>");
        mCkPurchaseNote.setText(ckText);

        // The box starts checked only when the stored int equals PURCHASE_NOTE_VALUE; a missing
        // key or any other value leaves it unchecked.
        if (PreferencesUtils.getInt("purchase_note") == AppConfig.PURCHASE_NOTE_VALUE) {
            mCkNoTip.setChecked(true);
        } else {
            mCkNoTip.setChecked(false);
        }

        // Checking stores the value and unchecking removes the key, so the check at startup reads
        // an absent key as unchecked.
        mCkNoTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtils.putInt("purchase_note", AppConfig.PURCHASE_NOTE_VALUE);
                } else {
                    PreferencesUtils.remove("purchase_note");
                }

            }
        });

        // Any change is forced back to checked, so once toggled the box stays checked; re-checking
        // an already checked box fires no further change, which ends the loop.
        mCkPurchaseNote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mCkPurchaseNote.setChecked(true);
            }
        });

        // A click both toggles the box and opens the agreement page in
        // AdvertisementWebViewActivity, with the title and URL passed as extras.
        mCkPurchaseNote.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AdvertisementWebViewActivity.class);
                intent.putExtra("title", "代购协议");
                intent.putExtra("url", "http://w.shop.example/faq/app/dgxy.html");
                getContext().startActivity(intent);
            }
        });
    }

    public void setPurchaseNote(String str) {
        mTvPurchaseNote.setText(str);
    }

    public String getPurchaseNote() {
        return mTvPurchaseNote.getText().toString();
    }

    /**
     * Reports the agreement checkbox; given the listener above, this is true once the user has
     * clicked it.
     */
    public boolean isCheckedPurchaseNote() {
        return mCkPurchaseNote.isChecked();
    }
}

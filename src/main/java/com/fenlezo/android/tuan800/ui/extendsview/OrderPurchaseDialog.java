/*
 * Dialog that shows the purchase-note text given to its constructor, an agreement checkbox and a
 * "no tips" checkbox whose state persists in preferences under "purchase_note". The agreement line
 * is rendered from HTML, and tapping it opens AdvertisementWebViewActivity with "title" and "url"
 * extras. The cancel button dismisses the dialog. The positive button only calls the listener from
 * setOnPositiveClick, and that listener can read getChecked to see whether the agreement box is
 * ticked.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.AdvertisementWebViewActivity;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

/**
 * Purchase notice dialog
 * 
 */
@Deprecated
public class OrderPurchaseDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Agreement checkbox whose state getChecked returns.
     */
    private CheckBox mCkPurchaseNote;

    private OnPositiveClickListener listener;
    /**
     * Only the (Context, String) constructor sets this; with the other constructors it stays null,
     * and the note view shows no text.
     */
    private String mPurchase;
    private CheckBox mCkNoTip;
    private TextView mTvPurchaseNote;

    public OrderPurchaseDialog(Context context, String purchase) {
        super(context, R.style.filter_dialog_style);
        this.mPurchase = purchase;
        
    }

    public OrderPurchaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected OrderPurchaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_purchase_note_view);
        initView();
        registerListener();
    }

    private void initView() {
        // Touching outside the dialog closes it.
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.filter_dialog_animation);
        mCkNoTip = (CheckBox) findViewById(R.id.ck_no_tips);
        mCkPurchaseNote = (CheckBox) findViewById(R.id.ck_purchase_note);
        mTvPurchaseNote = (TextView) findViewById(R.id.tv_purchase_note);
        // Applied here, after setContentView in onCreate, because the view does not exist before
        // then.
        mTvPurchaseNote.setText(mPurchase);
    }
    
    private void registerListener() {
        Spanned title = Html.fromHtml("我已阅读<font color='#ffd900'>《<u>惠购手机购买协议</u>》</font>");
        ((TextView) findViewById(R.id.tv_purchase_pact)).setText(title);

        // Restores the "no tips" box from preferences: it is checked only when the stored int
        // equals AppConfig.PURCHASE_NOTE_VALUE.
        if (PreferencesUtils.getInt("purchase_note") == AppConfig.PURCHASE_NOTE_VALUE) {
            mCkNoTip.setChecked(true);
        } else {
            mCkNoTip.setChecked(false);
        }

        // The listener is attached after the restore above, so setting the initial state does not
        // write back to preferences.
        mCkNoTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores the value and unchecking removes the key, so the key exists only
                // while the box is checked.
                if (isChecked) 
                    PreferencesUtils.putInt("purchase_note", AppConfig.PURCHASE_NOTE_VALUE);
                 else 
                    PreferencesUtils.remove("purchase_note");
            }

        });

        findViewById(R.id.tv_purchase_pact).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_positive).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            OrderPurchaseDialog.this.dismiss();
            break;

        case R.id.btn_positive:
            // The dialog stays open here; dismissing it is left to the listener.
            listener.onPositiveBack();
            break;

        case R.id.tv_purchase_pact:
            goAdvertisementWebView();
            break;
        }
    }

    public boolean getChecked() {
        // The checkbox is bound in onCreate, so this should only be called once the dialog has
        // been created.
        return mCkPurchaseNote.isChecked();
    }
    
    private void goAdvertisementWebView(){
        // Opens the agreement page in AdvertisementWebViewActivity with a fixed title and URL.
        Intent intent = new Intent(getContext(),AdvertisementWebViewActivity.class);
        intent.putExtra("title", "代购协议");
        intent.putExtra("url", "http://w.deals.example/faq/deals/dgxy.html");
        getContext().startActivity(intent);
    }

    /**
     * add listener
     */
    public void setOnPositiveClick(OnPositiveClickListener listener) {
        this.listener = listener;
    }

    // 定义click回调方法
    public interface OnPositiveClickListener {
        public void onPositiveBack();
    }

}

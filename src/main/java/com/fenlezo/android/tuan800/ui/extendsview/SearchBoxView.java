/*
 * Search input whose search button and clear icon appear only while the box holds non-blank text.
 * All user actions go to one OnSearchListener: a button tap hides the keyboard first, editor
 * actions pass through with their return value, and every text change is reported after the
 * visibility update. The listener is read without a null check, so setOnSearchListener must be
 * called before the user can type or tap and before setSearchDate is used.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;

public class SearchBoxView extends RelativeLayout {
    private Context mContext;

    private TextView mSearchBtn;

    private EditText mSearchDate;

    private ImageView mSearchDelete;

    private OnSearchListener mOnSearchListener;

    public SearchBoxView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Inflates with the stored context, so mContext must be assigned before init runs, as each
     * constructor does.
     */
    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.include_search_box, this);
        mSearchBtn = (TextView) findViewById(R.id.tv_search_box_btn);
        mSearchDate = (EditText) findViewById(R.id.et_search_box_date);
        mSearchDelete = (ImageView) findViewById(R.id.img_search_box_x);
        setListener();
    }

    public String getSearchDate() {
        // Returns an empty string when StringUtil.isEmpty holds for the raw text; otherwise
        // returns the text trimmed, so "  pizza " gives "pizza".
        return StringUtil.isEmpty(mSearchDate.getText().toString()) ? "" : mSearchDate.getText().toString().trim();
    }

    /**
     * Setting the text fires the TextWatcher, so the visibility update and the afterTextChanged
     * callback follow.
     */
    public void setSearchDate(String msg) {
        mSearchDate.setText(msg);
    }

    public EditText getSearchEdit() {
        return mSearchDate;
    }

    public TextView getSearchBtn() {
        return mSearchBtn;
    }

    public void setEditHint(String str) {
        mSearchDate.setHint(str);
    }

    private void setListener() {
        mSearchBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard tied to the edit box's window before handing off the search.
                imm.hideSoftInputFromWindow(mSearchDate.getWindowToken(), 0);
                mOnSearchListener.onSearchBtnClick();
            }
        });
        mSearchDate.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener's return value goes straight back to the framework, which treats
                // true as the action being handled.
                return mOnSearchListener.onEditorAction(v, actionId);
            }
        });
        mSearchDate.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // The check trims first, so a box holding only spaces hides both controls.
                if (StringUtil.isEmpty(mSearchDate.getText().toString().trim())) {
                    mSearchBtn.setVisibility(View.GONE);
                    mSearchDelete.setVisibility(View.GONE);
                } else {
                    mSearchBtn.setVisibility(View.VISIBLE);
                    mSearchDelete.setVisibility(View.VISIBLE);
                }
                mOnSearchListener.afterTextChanged(s);
            }
        });
        mSearchDelete.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Clearing goes through the TextWatcher, which then hides the search button and
                // this icon.
                mSearchDate.setText("");
            }
        });
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.mOnSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        void onSearchBtnClick();

        boolean onEditorAction(TextView v, int actionId);

        void afterTextChanged(Editable s);
    }

}

/*
 * A form field that switches between two modes inside one layout: an EditText for typing, and a
 * display layout (llayout_inner) holding a top text. Switching to edit mode copies the top text
 * into the editor, and switching back copies the trimmed edit text into the top text, so the two
 * agree only through these calls. A notice view for errors replaces the bottom text while it is
 * shown, and any typing hides it again through the TextWatcher callbacks. Whether the EditText is
 * visible is the only thing that decides the current mode.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.utils.CommonUtils;

public class AddressEditText extends RelativeLayout implements View.OnClickListener,TextWatcher {
    private EditText mEditTextEt;
    private TextView mTextBottomTv;
    private TextView mTextTopTv;
    private TextView mNoticeTv;
    private Activity mActivity;
    /**
     * Mode codes returned by getVisible and used in the switching methods; they are this class's
     * own values, not View visibility constants.
     */
    public static int EDITTEXTVISIBLE = 0;
    public static int TEXTVIEWVISIBLE = 1;

    public AddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Supplies the activity that setEditVisible() passes when showing the soft keyboard; it stays
     * null until this is called.
     */
    public void initActivity(Activity act) {
        mActivity = act;
    }

    public void init() {
        // The layout is inflated with this view as its root, so its children become children of
        // this RelativeLayout and can be found directly.
        LayoutInflater.from(getContext()).inflate(R.layout.layer_address_edit_text, this);
        mEditTextEt = (EditText) findViewById(R.id.et_edit);
        mTextTopTv = (TextView) findViewById(R.id.tv_top);
        mTextBottomTv = (TextView) findViewById(R.id.tv_bottom);
        mNoticeTv = (TextView) findViewById(R.id.tv_notice);
        mEditTextEt.addTextChangedListener(this);

    }

    /**
     * 设置下面的text内容
     * 
     * @param bottom
     */
    public void setTextBottom(String bottom) {
        mTextBottomTv.setText(bottom);
    }

    /**
     * 数字键盘
     */
    public void setNumberEdit() {
        mEditTextEt.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * 文字框最大长度
     * 
     * @param lenth
     */
    public void setEditMaxLength(int lenth) {
        // Replaces every existing input filter on the editor with a single length filter; for
        // example, 11 stops input after 11 characters.
        mEditTextEt.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(lenth)
        });
    }

    /**
     * 上面的textview的内容
     * 
     * @param top
     */
    public void setTextTop(String top) {
        mTextTopTv.setText(top);
    }

    /**
     * 设置错误提示的内容
     * 
     * @param top
     */
    public void setNoticeTv(String top) {
        mNoticeTv.setText(top);
    }

    /**
     * 上面的textview的内容
     */
    public String getTextTop() {
        return mTextTopTv.getText().toString().trim();
    }

    /**
     * 上面的编辑框的内容
     */
    public String getEditText() {
        return mEditTextEt.getText().toString().trim();
    }

    /**
     * 设置notice的visible
     * 
     * @param visible
     */
    public void setNoticeVisible(int visible) {
        mNoticeTv.setVisibility(visible);
        // Showing the notice sets the bottom text to GONE, and any other value, INVISIBLE
        // included, makes the bottom text visible again.
        if (visible == View.VISIBLE) {
            mTextBottomTv.setVisibility(View.GONE);
        } else {
            mTextBottomTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取notice的visible
     */
    public int getNoticeVisible() {
        return mNoticeTv.getVisibility();
    }

    /**
     * 设置提示内容
     * 
     * @param text
     */
    public void setHint(String text) {
        mEditTextEt.setHint(text);

    }

    /**
     * 获得可见的文字，如果edit可用就显示edit中的内容，反之。。。
     */
    public String getVisibleText() {
        // In edit mode the editor's text is returned, and in display mode the top text; both are
        // trimmed.
        if (mEditTextEt.getVisibility() == View.VISIBLE) {
            return mEditTextEt.getText().toString().trim();
        } else {
            return mTextTopTv.getText().toString().trim();
        }
    }

    /**
     * 设置显示编辑框
     */
    public void setEditVisible() {
        int visible;
        if (mEditTextEt.getVisibility() == View.VISIBLE) {
            visible = EDITTEXTVISIBLE;
        } else {
            visible = TEXTVIEWVISIBLE;
        }
        // Acts only while the editor is hidden; in edit mode nothing changes, so the current text
        // and cursor are kept.
        if (visible == TEXTVIEWVISIBLE) {
            mEditTextEt.setVisibility(View.VISIBLE);
            findViewById(R.id.llayout_inner).setVisibility(View.GONE);
            mEditTextEt.setText(mTextTopTv.getText().toString().trim());
            mEditTextEt.setFocusable(true);
            mEditTextEt.setFocusableInTouchMode(true);
            mEditTextEt.requestFocus();
            // The cursor moves to the end of the copied text before the soft keyboard is
            // requested.
            mEditTextEt.setSelection(mEditTextEt.length());
            CommonUtils.showSoftInputMethod(mActivity, mEditTextEt);
        }
    }

    /**
     * 设置显示编辑框
     */
    public void setEditVisible(Boolean type) {
        int visible;
        if (mEditTextEt.getVisibility() == View.VISIBLE) {
            visible = EDITTEXTVISIBLE;
        } else {
            visible = TEXTVIEWVISIBLE;
        }
        // Makes the same switch as setEditVisible() but does not request focus, move the cursor or
        // show the keyboard.
        if (visible == TEXTVIEWVISIBLE) {
            mEditTextEt.setVisibility(View.VISIBLE);
            findViewById(R.id.llayout_inner).setVisibility(View.GONE);
            mEditTextEt.setText(mTextTopTv.getText().toString().trim());
        }
    }

    /**
     * 设置显示text框
     */
    public void setTextViewVisible() {
        int visible;
        if (mEditTextEt.getVisibility() == View.VISIBLE) {
            visible = EDITTEXTVISIBLE;
        } else {
            visible = TEXTVIEWVISIBLE;
        }
        // Acts only in edit mode: the trimmed edit text becomes the top text, and the notice is
        // hidden, which brings back the bottom text.
        if (visible == EDITTEXTVISIBLE) {
            mEditTextEt.setVisibility(View.GONE);
            findViewById(R.id.llayout_inner).setVisibility(View.VISIBLE);
            mTextTopTv.setText(mEditTextEt.getText().toString().trim());
            setNoticeVisible(View.GONE);
        }
    }

    /**
     * Returns EDITTEXTVISIBLE or TEXTVIEWVISIBLE, judged only by the editor's visibility.
     */
    public int getVisible() {
        if (mEditTextEt.getVisibility() == View.VISIBLE) {
            return EDITTEXTVISIBLE;
        }
        return TEXTVIEWVISIBLE;
    }

    /**
     * A click on llayout_inner shows the editor and hides the layout without copying the top text
     * into the editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_inner:
                mEditTextEt.setVisibility(View.VISIBLE);
                findViewById(R.id.llayout_inner).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The notice is hidden both before and during each change, so an error message clears as soon
     * as the user edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mNoticeTv.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mNoticeTv.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

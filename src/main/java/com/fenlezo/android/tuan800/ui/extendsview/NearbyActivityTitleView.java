/*
 * Title bar that switches between a plain title row and a search row, both inflated into this
 * RelativeLayout. Each edit of the search field relabels the shared search button as SHEACH or
 * CANCEL, and isSearch reads that label back, so a click on the button can be told apart as a
 * search or a cancel. setSearchViewVisible chooses which row shows, moves focus into the field and
 * raises or hides the soft keyboard. The remaining public methods attach click listeners to child
 * views or expose the field's text.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;

public class NearbyActivityTitleView extends RelativeLayout {

    private TextView mTitleActionUp;
    private TextView mTitleContent;
    private TextView mSearchBtn;
    private EditText mSearchContent;
    /**
     * SHEACH and CANCEL are the button labels and also the values isSearch compares against, so
     * editing either string changes that check.
     */
    private static final String SHEACH = "搜索";
    private static final String CANCEL = "取消";

    public NearbyActivityTitleView(Context context) {
        // Delegates so that both constructors inflate the layout exactly once through initView.
        this(context, null);
    }

    public NearbyActivityTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly, so every findViewById
        // below must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.include_nearby_title_view, this);
        mTitleActionUp = (TextView) findViewById(R.id.tv_title_content);
        mTitleContent = (TextView) findViewById(R.id.tv_title_content);
        mSearchBtn = (TextView) findViewById(R.id.tv_title_search);
        mSearchContent = (EditText) findViewById(R.id.et_search_content);
        mSearchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sets SHEACH first and then overrides it with CANCEL when the trimmed text is
                // empty; for example "  " shows CANCEL and " a " shows SHEACH.
                mSearchBtn.setText(SHEACH);
                if (StringUtil.isEmpty(s.toString().trim())) {
                    mSearchBtn.setText(CANCEL);
                }

            }
        });
    }

    public void setNavigation1ClickListener(OnClickListener listener) {
        findViewById(R.id.img_title_navigation1).setOnClickListener(listener);
    }

    public void setNavigation2ClickListener(OnClickListener listener) {
        findViewById(R.id.img_title_navigation2).setOnClickListener(listener);
    }

    public void setActionUpListener(OnClickListener listener) {
        mTitleActionUp.setOnClickListener(listener);
    }

    public void setSearchListener(OnClickListener listener) {
        mSearchBtn.setOnClickListener(listener);
    }

    /**
     * True only when the last edit left non-blank text; before any edit, the result depends on the
     * label defined in the layout.
     */
    public boolean isSearch() {
        return mSearchBtn.getText().equals(SHEACH);
    }

    public void setTitle(CharSequence content) {
        mTitleContent.setText(content);
    }

    /**
     * With b true, clears the title, hides the title row, shows the search row, focuses the field,
     * slides the row in and opens the keyboard; with b false, sets the title, swaps the rows back
     * and closes the keyboard.
     */
    public void setSearchViewVisible(boolean b, String title) {
        setTitle(b ? "" : title);
        findViewById(R.id.rlayout_title).setVisibility(b ? View.GONE : View.VISIBLE);
        findViewById(R.id.rlayout_search).setVisibility(b ? View.VISIBLE : View.GONE);
        if (b) {
            // The field is focused before showSoft so that the implicit keyboard request has a
            // focused view to attach to.
            mSearchContent.requestFocus();
            findViewById(R.id.rlayout_search).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right));
            showSoft();
        } else {
            hideSoft();
        }
    }

    private void showSoft() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchContent, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        // Uses the field's window token, with flags 0, to close the keyboard for the window.
        imm.hideSoftInputFromWindow(mSearchContent.getWindowToken(), 0);
    }

    public String getSearchContent() {
        // Trimmed, so input made only of whitespace comes back as an empty string.
        return mSearchContent.getText().toString().trim();
    }
    
    public boolean isSearchVisible() {
        return findViewById(R.id.rlayout_search).getVisibility()==VISIBLE;
    }

    public void navigation2Action(boolean b) {
        // INVISIBLE rather than GONE keeps the icon's space, so the rest of the bar does not
        // shift.
        findViewById(R.id.img_title_navigation2).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }
    
    public EditText getSearchView(){
        return mSearchContent;
    }
}

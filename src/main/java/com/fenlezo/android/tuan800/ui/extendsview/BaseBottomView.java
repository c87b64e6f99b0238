/*
 * Bottom bar that inflates its layout into itself and gives callers its buttons, left label, right
 * icon, page-indicator row and simple frame. init runs once from the three-argument constructor,
 * which the other two call, and it looks up every child view. After that, the getters and setters
 * only pass click listeners, text and visibility to those children.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;

public class BaseBottomView extends RelativeLayout {

    private RelativeLayout mSimpleLayout;

    private TextView mRightBtn;

    private TextView mLeftView;

    private LinearLayout mPagerIndicator;

    private TextView mFirstBtn;

    private TextView mSecondBtn;

    private TextView mMiddleBtn;

    private ImageView mRightIcon;

    /**
     * Passes null attributes to the two-argument constructor, so code and XML inflation both reach
     * init through one path.
     */
    public BaseBottomView(Context context) {
        this(context, null);
    }

    public BaseBottomView(Context context, AttributeSet attrs) {
        // A default style of 0 applies no style attribute beyond those in attrs.
        this(context, attrs, 0);
    }

    public BaseBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The layout is inflated with this view as the parent, so its root children join this
     * RelativeLayout. The ids below must exist in that layout, or the lookups return null and
     * later calls fail.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_base_bottom, this);
        mSimpleLayout = (RelativeLayout) findViewById(R.id.rlayout_simple_frame);
        mRightBtn = (TextView) findViewById(R.id.tv_bottom_right_btn);
        mLeftView = (TextView) findViewById(R.id.tv_bottom_left_view);
        mPagerIndicator = (LinearLayout) findViewById(R.id.rlayout_pager_indicator);
        mFirstBtn = (TextView) findViewById(R.id.tv_bottom_first_btn);
        mSecondBtn = (TextView) findViewById(R.id.tv_bottom_second_btn);
        mMiddleBtn = (TextView) findViewById(R.id.tv_bottom_middle_btn);
        mRightIcon = (ImageView) findViewById(R.id.img_bottom_right_icon);
    }

    /**
     * The getters return the live child views, so callers may change text, style or visibility
     * directly.
     */
    public TextView getRightBtn() {
        return mRightBtn;
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getFirstBtn() {
        return mFirstBtn;
    }

    public ImageView getRightIcon() {
        return mRightIcon;
    }

    public TextView getSecondBtn() {
        return mSecondBtn;
    }

    public TextView getMiddleBtn() {
        return mMiddleBtn;
    }

    public void setLeftText(String str) {
        mLeftView.setText(str);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        mRightIcon.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void setFirstBtnClickListener(OnClickListener listener) {
        mFirstBtn.setOnClickListener(listener);
    }

    public void setSecondBtnClickListener(OnClickListener listener) {
        mSecondBtn.setOnClickListener(listener);
    }

    public void setMiddleBtnClickListener(OnClickListener listener) {
        mMiddleBtn.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE. The indicator row, simple frame and middle
     * button are each shown or hidden on their own, so callers choose which parts of the bar
     * appear.
     */
    public void setPagerIndicatorVisible(int visibility) {
        mPagerIndicator.setVisibility(visibility);
    }

    public void setSimpleLayoutVisible(int visibility) {
        mSimpleLayout.setVisibility(visibility);
    }

    /**
     * Changes the same button that getMiddleBtn returns and setMiddleBtnClickListener sets.
     */
    public void setMiddleViewVisible(int visible) {
        mMiddleBtn.setVisibility(visible);
    }
}

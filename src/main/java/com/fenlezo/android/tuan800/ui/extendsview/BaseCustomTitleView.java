/*
 * Title bar built from include_custom_title, with a back label, a centered title, two navigation
 * tabs and a right-hand image button. Both constructors run init, so the child views are found
 * before any setter is called. setTitle chooses which TextView holds the text and hides the back
 * label when the title is centered. The right button only becomes visible once a click listener is
 * registered for it.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;

public class BaseCustomTitleView extends LinearLayout {
	private TextView mTitleBack;
	private TextView mTitleContent;
	private TextView mTitleNavigation1;
	private TextView mTitleNavigation2;
	private ImageView mTitleRightBtn;

	public BaseCustomTitleView(Context context) {
		super(context);
		init();
	}

	public BaseCustomTitleView(Context context, AttributeSet atrrs) {
		super(context, atrrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_custom_title,
				this);
		mTitleBack = (TextView) findViewById(R.id.tv_title_back);
		mTitleContent = (TextView) findViewById(R.id.tv_title_content);
		mTitleNavigation1 = (TextView) findViewById(R.id.tv_title_navigation1);
		mTitleNavigation2 = (TextView) findViewById(R.id.tv_title_navigation2);
		mTitleRightBtn = (ImageView) findViewById(R.id.img_switch_mode);
	}

	public void setNavigation1Background(int resid) {
		mTitleNavigation1.setBackgroundResource(resid);
	}

	public void setNavigation2Background(int resid) {
		mTitleNavigation2.setBackgroundResource(resid);
	}

	public void setNavigation1ClickListener(OnClickListener listener) {
		mTitleNavigation1.setOnClickListener(listener);
	}

	public void setNavigation2ClickListener(OnClickListener listener) {
		mTitleNavigation2.setOnClickListener(listener);
	}

	/**
	 * These getters return the live TextViews, so callers can change the text or state directly
	 * without adding setters here.
	 */
	public TextView getNavigation1Object() {
		return mTitleNavigation1;
	}

	public TextView getNavigation2Object() {
		return mTitleNavigation2;
	}
	public void setActionUpListener(OnClickListener listener) {
		mTitleBack.setOnClickListener(listener);
	}
    public void setContentVisible(boolean visible){
    	if(visible){
    		mTitleContent.setVisibility(View.VISIBLE);	
    	}else{
    		mTitleContent.setVisibility(View.GONE);
    	}
    }

	/**
	 * With isAlignCenter true, the text goes into the centered title and the back label is set to
	 * GONE. With false, the text goes into the back label, which is made visible. The centered
	 * title's visibility is never changed here; setContentVisible controls it.
	 */
	public void setTitle(CharSequence content, boolean isAlignCenter) {
		setActionUpVisible(!isAlignCenter);
		if (isAlignCenter) {
			mTitleContent.setText(content);
		} else {
			mTitleBack.setText(content);
		}
	}

	private void setActionUpVisible(boolean visible) {
		if (visible) {
			mTitleBack.setVisibility(View.VISIBLE);
		} else {
			mTitleBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Registering a listener is what reveals the button. setTitleRightResource only swaps the
	 * image and leaves the visibility unchanged.
	 */
	public void setTitleRightClickListener(OnClickListener listener) {
		mTitleRightBtn.setVisibility(View.VISIBLE);
		mTitleRightBtn.setOnClickListener(listener);
	}
	public void setTitleRightResource(int resId) {
		mTitleRightBtn.setImageResource(resId);
	}



}

/*
 * Shows a full-screen modal popup with two slip switches and a submit button, and reports both
 * switch states to an OnFilterListener. Switch changes arrive through OnChanged and are stored in
 * mOnlyBuy and mOnlyPreengage. Tapping a switch's row asks that switch for the opposite state, and
 * submit hands both flags to the listener and dismisses the popup. The back key and touches on the
 * container close the popup, while touches on the content are consumed. The flags are instance
 * fields, so they carry over between showings.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenlezo.android.R;

public class FilterPopupWindow implements View.OnKeyListener, View.OnTouchListener, SlipButton.OnChangedListener,
		View.OnClickListener {
	private SlipButton mOnlyBuyView;
	private SlipButton mOnlyPreengageView;
	private Button mFilterSubmit;

	private ViewGroup mViewOnlyBuy;
	private ViewGroup mViewOnlyPreengage;

	private PopupWindow mPopupWindow;

	private OnFilterListener mFilterListener;

	/**
	 * These change only in OnChanged, so they hold what the switches last reported.
	 */
	private boolean mOnlyBuy = false;
	private boolean mOnlyPreengage = false;

	public FilterPopupWindow(Context context) {
		// mContext must be set before initPopupWindow, which inflates the layout with it.
		this.mContext = context;
		initPopupWindow();
	}

	private Context mContext;

	private void initPopupWindow() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.include_filter_popup_window, null);
		mOnlyBuyView = (SlipButton) rootView.findViewById(R.id.btn_only_buy);
		mOnlyPreengageView = (SlipButton) rootView.findViewById(R.id.btn_only_preengage);
		mFilterSubmit = (Button) rootView.findViewById(R.id.btn_filter_submit);
		mViewOnlyBuy = (ViewGroup) rootView.findViewById(R.id.v_only_buy);
		mViewOnlyPreengage = (ViewGroup) rootView.findViewById(R.id.v_only_preengage);

		mOnlyBuyView.setOnChangedListener(this);
		mOnlyPreengageView.setOnChangedListener(this);
		mFilterSubmit.setOnClickListener(this);
		mViewOnlyBuy.setOnClickListener(this);
		mViewOnlyPreengage.setOnClickListener(this);

		// The final true makes the window focusable, so it can receive the back key.
		mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mPopupWindow.setBackgroundDrawable(null);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		View container = rootView.findViewById(R.id.v_popup_container);
		View content = rootView.findViewById(R.id.v_popup_content);

		// The container must be focusable in touch mode to get key events through its
		// OnKeyListener.
		container.setFocusable(true);
		container.setFocusableInTouchMode(true);
		container.setOnKeyListener(this);
		container.setOnTouchListener(this);
		content.setOnTouchListener(this);

	}

	public void showPopupWindow(View parent) {
		// A call while the popup is already showing does nothing.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	public void closePopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * SlipButton onChange Event
	 */
	@Override
	public void OnChanged(View v, boolean checkState) {
		switch (v.getId()) {
		case R.id.btn_only_buy:
			 mOnlyBuy = checkState;
			break;
		case R.id.btn_only_preengage:
			 mOnlyPreengage = checkState;
			break;
		default:
			break;
		}
	}

	/**
	 * Button OnClick Event
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_only_buy:
			// The stored flag follows only when the SlipButton reports the new state through
			// OnChanged.
			mOnlyBuyView.setChecked(!(mOnlyBuyView.getCurrentState()));
			break;
		case R.id.v_only_preengage:
			mOnlyPreengageView.setChecked(!(mOnlyPreengageView.getCurrentState()));
			break;
		case R.id.btn_filter_submit:
			// Without a listener, submit does nothing and the popup stays open.
			if (mFilterListener != null) {
				mFilterListener.onFilter(mOnlyBuy, mOnlyPreengage);
				closePopupWindow();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * OnkeyListener Event
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean processed = false;
		// Only the back key is consumed; all other keys go on to normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePopupWindow();
			processed = true;
		}
		return processed;
	}

	/**
	 * onTouchListener Event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean processed = false;
		switch (v.getId()) {
		case R.id.v_popup_container:
			// Any touch event reaching the container, including a down, closes the popup.
			closePopupWindow();
			processed = true;
			break;
		case R.id.v_popup_content:
			// Returning true consumes touches on the content, so they are not passed on to an
			// enclosing view.
			processed = true;
			break;
		default:
			break;
		}
		return processed;
	}

	public void setOnFilterListener(OnFilterListener listener) {
		mFilterListener = listener;
	}

	public interface OnFilterListener {
		public void onFilter(boolean onlyBuy, boolean onlyPreengage);
	}

}

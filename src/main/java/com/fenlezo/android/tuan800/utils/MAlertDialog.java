/*
 * Shortcuts for CustomDialog. Each method builds a dialog with CustomDialog.Builder, shows it and
 * returns it, so the caller can dismiss it later. The confirm/cancel variant and showAlert both
 * call the full showDialogWithMidTip with cancelable set to true and fixed button texts.
 */
package com.fenlezo.android.tuan800.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;

/**
 * 底部提示框（CustomDialog）的快捷方式
 */
public class MAlertDialog {

	/**
	 * 标题、居中的提示文字和两个按钮；按钮文字为 null 时不显示该按钮
	 */
	public static CustomDialog showDialogWithMidTip(Context context, String title, String message, boolean cancelable,
			String positive, String negative, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		return new CustomDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).show();
	}

	/**
	 * 确定/取消，确定时回调 listener
	 */
	public static CustomDialog showDialogWithMidTip(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		// The negative listener is null, so only a tap on the confirm button reaches the caller.
		return showDialogWithMidTip(context, title, message, true, "确定", "取消", listener, null);
	}

	/**
	 * 只有确定按钮的提示
	 */
	public static CustomDialog showAlert(Activity activity, String title, String message,
			DialogInterface.OnClickListener listener) {
		// A null negative text leaves a single confirm button. The Activity is passed on as the
		// Context.
		return showDialogWithMidTip(activity, title, message, true, "确定", null, listener, null);
	}

	/**
	 * 选项列表，点选后回调 listener（which 为选项下标）
	 */
	public static CustomDialog showDialog(Activity activity, String[] items, DialogInterface.OnClickListener listener) {
		// The list dialog has no title or message. It is cancelable, so it can close without any
		// item being chosen.
		return new CustomDialog.Builder(activity).setItems(items, listener).setCancelable(true).show();
	}
}

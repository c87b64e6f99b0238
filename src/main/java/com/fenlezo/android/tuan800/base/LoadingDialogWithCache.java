/*
 * Shows a progress dialog while one DataRequest runs and routes its outcome: data goes to the
 * subclass's doStuffWithResult, and errors become a toast. beginLoad creates the dialog and
 * submits the request with this object as consumer, and both callbacks dismiss that dialog before
 * acting.
 */
package com.fenlezo.android.tuan800.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;

public abstract class LoadingDialogWithCache<T extends String> implements IConsumer<T> {
	/**
	 * String resource ids for the loading text and the failure toast.
	 */
	private int mLoadingMsg, mFailMsg;
	private Context mContext;

	private ProgressDialog mDialog;

	public LoadingDialogWithCache(Context context, int loadingMsg, int failMsg) {
		mContext = context;
		mLoadingMsg = loadingMsg;
		mFailMsg = failMsg;
	}

	public void beginLoad(String type, String params) {
		String message = mContext.getString(mLoadingMsg);
		try {
			// The dialog is indeterminate and cancelable. Cancelling only shows a toast and leaves
			// the request running, so a later response still reaches doStuffWithResult.
			mDialog = ProgressDialog.show(mContext, "", message, true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					Toast.makeText(mContext, "操作已取消", 2000).show();
				}
			});

			DataRequest.create(type).setParams(params).setConsumer(this).submit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataResponse(T data) {
		if (mDialog != null) {
			// Dismiss failures are only printed, so the result is still delivered.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		doStuffWithResult(data);
	}

	public abstract void doStuffWithResult(T data);

	@Override
	public void onDataError(String errorMsg, Throwable throwable) {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(mContext, mFailMsg, 2000).show();
	}
}

package com.fenlezo.android.tuan800.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Background task with a progress dialog: the dialog shows the loading text while
 * doInBackground runs; then a non-null result goes to doStuffWithResult and a null one to
 * failMsg, which toasts the failure text.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {
	protected Context mContext;
	private int mLoadingMsg;
	private int mFailMsg;
	private boolean mShowDialog;
	private boolean mCanceledOutSide = true;
	private ProgressDialog mDialog;

	public LoadingDialog(Context context, int loadingMsg, int failMsg) {
		this(context, loadingMsg, failMsg, true);
	}

	public LoadingDialog(Context context, int loadingMsg, int failMsg, boolean showDialog) {
		mContext = context;
		mLoadingMsg = loadingMsg;
		mFailMsg = failMsg;
		mShowDialog = showDialog;
	}

	/** Whether a touch outside the dialog dismisses it; call before execute. */
	public void setCanceledOutSide(boolean canceledOutSide) {
		mCanceledOutSide = canceledOutSide;
	}

	@Override
	protected void onPreExecute() {
		if (mShowDialog) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getString(mLoadingMsg));
			mDialog.setCanceledOnTouchOutside(mCanceledOutSide);
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mDialog != null && mDialog.isShowing()) {
			// The window may be gone already when the screen was left meanwhile.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (result == null) {
			failMsg();
		} else {
			doStuffWithResult(result);
		}
	}

	public abstract void doStuffWithResult(Result result);

	protected void failMsg() {
		Toast.makeText(mContext, mFailMsg, Toast.LENGTH_SHORT).show();
	}
}

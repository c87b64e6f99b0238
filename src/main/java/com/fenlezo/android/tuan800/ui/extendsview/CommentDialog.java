/*
 * A dialog where the user writes a comment on the deal identified by mDealId and posts it.
 * onCreate sets the layout, sizes the window to 90% of the display width and wires the send button
 * to sendComment. sendComment validates the text, shows a progress dialog and posts the comment
 * with the fenlezo.com cookie. Only a reply with JSON status 0 calls the callback and closes the
 * dialog; every other outcome leaves the dialog open.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog {
	private int mDealId;
	private Context mContext;
	private CommentDialogCallback callback;

	/**
	 * The only call site passes the parsed status after checking it is 0, so implementations
	 * receive 0 on success and are never called on failure.
	 */
	public interface CommentDialogCallback {
		void onCommentFinished(int status);
	}

	public CommentDialog(Context context, int dealId,
			CommentDialogCallback callback) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
		mDealId = dealId;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_comment);

		getWindow().setWindowAnimations(R.style.filter_dialog_animation);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a display 720 px wide gives a dialog 648 px wide. The height keeps whatever
		// the style defines.
		p.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(p);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btn_cmt_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendComment();
					}
				});
	}

	private void debug(String msg) {
		LogUtil.d("{CommentDialog}-->" + msg);
	}

	private void sendComment() {
		EditText et = (EditText) findViewById(R.id.et_comment);
		String comment = et.getText().toString().trim();
		// Validation runs on the trimmed text. Input of only spaces gets the empty tip, and "
		// good   " trims to 4 characters and gets the length tip, since at least 10 are required.
		if (TextUtils.isEmpty(comment)) {
			CommonUtils.showToastMessage(mContext,
					mContext.getString(R.string.comment_null_tip));
		} else if (comment.length() < 10) {
			CommonUtils.showToastMessage(mContext,
					mContext.getString(R.string.comment_text_size));
		} else {
			final ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage(mContext.getString(R.string.comment_sending_tip));
			pd.show();
			HttpRequester params = new HttpRequester();
			Map<String, Object> pArgs = new HashMap<String, Object>();
			// The deal id is sent as a String, and the request carries the cookie stored for
			// fenlezo.com from CookieTable.
			pArgs.put("dealId", "" + mDealId);
			pArgs.put("content", comment);
			params.setParams(pArgs);
			params.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
			ServiceManager.getNetworkService().post(
					NetworkConfig.getNetConfig().SEND_COMMENTS,
					new NetworkService.ICallback() {

						@Override
						public void onResponse(int status, String result){
							debug("status ==> " + status + ",result ==> "
									+ result);
							// The progress dialog is dismissed first, so it closes on every
							// response, whether it succeeds or fails.
							pd.dismiss();
							String tip = mContext
									.getString(R.string.comment_send_err);
							// Success requires both HTTP 200 and JSON status 0. A non-zero status
							// shows the server's error_messages, or a built-in fallback text if
							// that field is missing. A non-200 response shows the comment_send_err
							// tip.
							if (200 == status) {
								try {
									JSONObject obj = new JSONObject(result);
									int sts = obj.getInt("status");
									if (sts == 0) {
										CommonUtils
												.showToastMessage(
														mContext,
														mContext.getString(R.string.comment_send_success));
										callback.onCommentFinished(sts);
										// Dismissal happens after the callback, so the caller is
										// notified while the dialog is still showing.
										dismiss();
									} else {
										tip = obj.optString("error_messages",
												"评论失败，请稍候重试...");
										CommonUtils
												.showToastMessage(mContext, tip);
									}
								} catch (JSONException e) {
									// A body that is not valid JSON is only logged. No tip is
									// shown and the dialog stays open for another attempt.
									LogUtil.e(e);
								}
							} else {
								CommonUtils.showToastMessage(mContext, tip);
							}
						}
					}, params);
		}
	}
}

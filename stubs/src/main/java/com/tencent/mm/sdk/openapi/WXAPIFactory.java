package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (share and pay services, not served). It answers as WeChat would,
 * by starting the app's own entry activity (<package>.wxapi.WXEntryActivity, or
 * .wxapi.WXPayEntryActivity for a pay request) with the answer, which handleIntent hands to the
 * activity: a share is reported as sent, a pay as cancelled (unpaid). Only a test's own call to
 * setPaid(true) makes a pay answer paid. WeChat's own request for content (COMMAND_GETMESSAGE_FROM_WX)
 * is handed to onReq.
 */
public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context mContext;

		WXApi(Context context) {
			mContext = context;
		}

		/** WeChat takes any app. */
		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			boolean pay = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX;
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(), mContext.getPackageName()
					+ (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, !pay || sPaid ? BaseResp.ErrCode.ERR_OK
					: BaseResp.ErrCode.ERR_USER_CANCEL);
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			if (type == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
				// WeChat asks the app for something to send
				handler.onReq(new BaseReq() {
					@Override
					public int getType() {
						return type;
					}
				});
				return true;
			}
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			handler.onResp(resp);
			return true;
		}

		/** The first WeChat API level that pays. */
		@Override
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}
	}
}

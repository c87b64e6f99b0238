/*
 * Checks whether a newer build of this app exists and, when the server bundles a companion app,
 * whether that app has one too, then offers both downloads in one dialog. checkUpdate starts
 * UpdateTask, which gets an update response off the main thread: either the one given to the
 * constructor or one fetched from the server. checkTuanUpdate parses that response and puts the
 * main builder at index 0 of partnerList. It then either starts UpdateZheTask for the companion or
 * shows the dialog at once. The dialog's buttons either download every builder left in partnerList
 * or may notify a registered callback.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.CompoundButton;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.update.RemoteStableVersion;
import com.fenlezo.android.framework.update.UpdateBuilder;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpdateOperate {

	/**
	 * Called by NegativeOnClick only when a forced update is declined; while null, declining does
	 * nothing more.
	 */
	private GetNegativeOnClick getNegative;
	/** 团购 */
	private static final int POS_TUAN = 0;
	/** 折 */
	private static final int POS_ZHE = 1;
	public Context mContext;
	private boolean mTips;
	/**
	 * Download queue shared by the tasks and dialog listeners: index 0 holds the main app's
	 * builder, and the companion's builder comes after it.
	 */
	private List<UpdateBuilder> partnerList = new ArrayList<UpdateBuilder>(2);
	private static final String ZHE800_PACKAGE = "com.fenlezo.tao800";
	private static final String TUAN800_NAME = "tuan800.apk";
	private static final String ZHE800_NAME = "zhe800.apk";
	private static final String ZHE800_PRODUCT = "tao800";
	/**
	 * When non-empty, UpdateTask uses this response as is and makes no network request.
	 */
	private String mUpdateStr;

	/**
	 * isTips controls the progress, network-error and up-to-date toasts.
	 */
	public UpdateOperate(Context context, boolean isTips) {
		mContext = context;
		mTips = isTips;
	}

	/**
	 * mTips keeps its default of false here, so this path shows no toasts.
	 */
	public UpdateOperate(Context context, String updateStr) {
		mContext = context;
		mUpdateStr = updateStr;
	}

	public void checkUpdate() {
		// AsyncTask requires execute to be called on the main thread.
		new UpdateTask().execute();
	}

	private class UpdateTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			if (mTips) {
				CommonUtils.showToastMessage(mContext, "正在检查更新...");
			}
		}

		@Override
		protected String doInBackground(Void... p) {
			String result = null;
			if (!StringUtil.isEmpty(mUpdateStr)) {
				result = mUpdateStr;
			} else {
				// Any exception is logged and leaves result null, which onPostExecute reports as a
				// network error.
				try {
					String url = NetworkConfig.getNetConfig().SOFT_UPDATE_URL;
					result = ServiceManager.getNetworkService().getSync(
							NetworkConfig.getUrl(url,
									getUpdateParams(Config.CLIENT_TAG)));
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtil.isEmpty(result)) {
				checkTuanUpdate(result);
			} else {
				if (mTips) {
					CommonUtils.showToastMessage(mContext, "网络错误，请检查网络设置");
				}
			}
		}

	}

	class UpdateZheTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... p) {
			String result = null;
			try {
				String url = NetworkConfig.getNetConfig().SOFT_UPDATE_URL;
				result = ServiceManager
						.getNetworkService()
						.getSync(
								NetworkConfig.getUrl(url,
										getUpdateParams(ZHE800_PRODUCT)));
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!StringUtil.isEmpty(result)) {
				checkZheUpdate(result);
			} else {
				// If the companion lookup fails, the dialog is still shown, offering only the main
				// update.
				alertUpdateDialog(null, 0);
			}
		}
	}

	private HashMap<String, String> getUpdateParams(String product) {
		HashMap<String, String> param = new HashMap<String, String>(5);
		param.put("platform", "android");
		param.put("product", product);
		param.put("trackid", Config.PARTNER_ID);
		// Appending to an empty string turns the numeric city id into text, e.g. 5 becomes "5".
		param.put("cityid", Settings.getCityId() + "");
		param.put("mode", "1");
		return param;
	}

	private void checkTuanUpdate(String result) {
		RemoteStableVersion.Partner partner = ServiceManager
				.getUpdateService().checkVersionSync(result);
		if (partner != null) {
			// The list is empty before this add, so the main builder lands at index 0, where
			// alertUpdateDialog reads it.
			partnerList.add(POS_TUAN, getTuanBuilder(POS_TUAN, partner));
			// The server flag decides whether the companion's version is also checked before the
			// dialog appears.
			if (partner.isBindDownload) {
				new UpdateZheTask().execute();
			} else {
				alertUpdateDialog(null, 0);
			}
		} else {
			if (mTips)
				CommonUtils.showToastMessage(mContext, "当前已是最新版本，感谢您对团800的支持！^^");
		}
	}

	/**
	 * Both cases fill the same fields and differ only in layout, view ids, icons, success text and
	 * file name; any other position returns a builder with nothing set and no partner.
	 */
	public UpdateBuilder getTuanBuilder(int POSITION,
			RemoteStableVersion.Partner partner) {
		UpdateBuilder builder = new UpdateBuilder();
		switch (POSITION) {
		case POS_TUAN:
			builder.notifyLayout = R.layout.layer_download_notification;
			builder.progressBarId = R.id.down_pb;
			builder.notificationTvId = R.id.down_tv;
			builder.imageViewId = R.id.down_img;
			builder.imageId = R.drawable.app_icon;
			builder.iconId = R.drawable.app_tuan_notification_icon;
			builder.downloadStr = "正在下载...";
			builder.failMsg = "更新失败";
			builder.successMsg = "团购大全客户端更新成功";
			builder.installFileName = TUAN800_NAME;
			builder.setPartner(partner);
			break;
		case POS_ZHE:
			builder.notifyLayout = R.layout.layer_zhe_download_notification;
			builder.progressBarId = R.id.down_pb_zhe;
			builder.notificationTvId = R.id.down_tv_zhe;
			builder.imageViewId = R.id.down_img_zhe;
			builder.imageId = R.drawable.app_zhe_icon;
			builder.iconId = R.drawable.app_zhe_notification_icon;
			builder.downloadStr = "正在下载...";
			builder.failMsg = "更新失败";
			builder.successMsg = "折800客户端更新成功";
			builder.installFileName = ZHE800_NAME;
			builder.setPartner(partner);
			break;
		default:
			break;
		}
		return builder;
	}

	public void checkZheUpdate(String result) {
		// The installed companion version is used for the server check and later picks the label:
		// any value above zero shows the "upgrade" wording instead of "download".
		int versionCode = CommonUtils.getAppVersionCode(mContext,
				ZHE800_PACKAGE);
		RemoteStableVersion.Partner zhePartner = ServiceManager.getUpdateService().checkVersionSync(versionCode, result);
		UpdateBuilder zheUpdate = null;
		if (zhePartner != null) {
			zheUpdate = getTuanBuilder(POS_ZHE, zhePartner);
			partnerList.add(POS_ZHE, zheUpdate);
		}
		alertUpdateDialog(zheUpdate, versionCode);
	}

	private void alertUpdateDialog(final UpdateBuilder zheUpdateBuilder,
			final int zheVersionCode) {
		// An empty list means the main app had no update, so no dialog is shown.
		if (!CommonUtils.isEmpty(partnerList)) {
			UpdateBuilder partnerBuilder = partnerList.get(POS_TUAN);
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("与世界同步！");
			// The description holds literal backslash-n sequences, which are turned into real line
			// breaks.
			builder.setMessage(partnerBuilder.partner.description.replace(
					"\\n", "\n"));
			// The dialog cannot be dismissed without choosing a button.
			builder.setCancelable(false);
			if (zheUpdateBuilder != null) {
				String checkStr = "同时下载折800客户端";
				if(zheVersionCode > 0) {
					checkStr = "同时升级折800客户端";
				}
				builder.setCheckBox(checkStr,
						new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Checking appends the companion builder to the list, and
								// unchecking removes it by equality, so the positive button
								// downloads it only while the box is checked.
								if (isChecked) {
									partnerList.add(zheUpdateBuilder);
								} else {
									partnerList.remove(zheUpdateBuilder);
								}
							}
						});
			}
			builder.setPositiveButton("去更新",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goDownLoadApp();// 下载应用
						}
					});
			builder.setNegativeButton("下次再说", new NegativeOnClick(
					partnerBuilder.partner));
			builder.show();
		}
	}

	/**
	 * 下载应用
	 */
	private void goDownLoadApp() {
		// Each queued builder goes to preDownload in list order, starting with the main app.
		for (UpdateBuilder builder : partnerList) {
			ServiceManager.getUpdateService().preDownload(mContext, builder);
		}
	}

	class NegativeOnClick implements DialogInterface.OnClickListener {
		private RemoteStableVersion.Partner partner;

		public NegativeOnClick(RemoteStableVersion.Partner _partner) {
			partner = _partner;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// All three must hold: the update is mandatory, the server's minimum version is above
			// the installed version, and a callback is set. For example, a minimum of 30 against
			// an installed 25 fires the callback, but 30 against 30 does not.
			if (partner.mustUpdate
					&& partner.remoteMinVersionCode > Application.getInstance()
							.getVersionCode() && getNegative != null) {
				getNegative.onclick();
			}
		}
	}

	public void setGetNegative(GetNegativeOnClick getNegativeOnClick) {
		getNegative = getNegativeOnClick;
	}

	/**
	 * Implemented by callers that must react when a required update is declined.
	 */
	public interface GetNegativeOnClick {
		public void onclick();
	}
}

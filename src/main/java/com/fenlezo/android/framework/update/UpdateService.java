/*
 * Decides whether the server offers a newer build and downloads it, showing progress in a
 * notification. checkVersionSync parses the response and compares version codes. preDownload shows
 * an ongoing notification, starts the download and updates that same notification from main-thread
 * messages until the package is ready to install or the download fails.
 */
package com.fenlezo.android.framework.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.net.FileDownload;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * 版本检查与新版本下载。
 */
public class UpdateService {

	/**
	 * 与本应用的 versionCode 比较；没有更新的版本时返回 null。
	 */
	public RemoteStableVersion.Partner checkVersionSync(String json) {
		return checkVersionSync(Application.getInstance().getVersionCode(), json);
	}

	/**
	 * 解析 JSON 中的 "soft" 对象，版本号高于 versionCode 时返回它，否则返回 null。
	 */
	public RemoteStableVersion.Partner checkVersionSync(int versionCode, String json) {
		try {
			// Malformed JSON throws and is logged, and a missing "soft" object is skipped; both
			// end in a null result.
			JSONObject soft = new JSONObject(json).optJSONObject("soft");
			if (soft != null) {
				RemoteStableVersion.Partner partner = new RemoteStableVersion.Partner(soft);
				// Only a strictly higher code counts: with local code 5, a remote 6 is returned
				// and a remote 5 gives null.
				if (partner.versionCode > versionCode) {
					return partner;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * 在通知栏显示进度并下载安装包；完成后点通知安装。
	 */
	public void preDownload(final Context context, final UpdateBuilder builder) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(), builder.notifyLayout);
		views.setImageViewResource(builder.imageViewId, builder.imageId);
		views.setTextViewText(builder.notificationTvId, builder.downloadStr);
		final Notification.Builder nb;
		// From Android 8 a notification needs a channel; the "update" channel is named after the
		// app and uses low importance, so progress updates make no sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("update",
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			nb = new Notification.Builder(context, "update");
		} else {
			nb = new Notification.Builder(context);
		}
		nb.setSmallIcon(builder.iconId)
				.setContent(views).setTicker(builder.downloadStr).setOngoing(true);
		// The layout resource id doubles as the notification id and the pending intent's request
		// code, so each re-notify replaces the same notification.
		final int id = builder.notifyLayout;
		nm.notify(id, nb.build());
		new FileDownload(context).download(builder.partner.downloadUrl, builder.installFileName,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// What 1 carries the percentage in arg1, 2 means the file is complete and
						// 3 means failure; each branch then re-posts the notification.
						if (msg.what == 1) {
							views.setProgressBar(builder.progressBarId, 100, msg.arg1, false);
						} else if (msg.what == 2) {
							File file = new File(Utils.getAppFilesPath(), builder.installFileName);
							// Points at installFileName in the app files directory through
							// UpdateFileProvider and grants the installer read access to that URI.
							Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(UpdateFileProvider.getUri(context, file),
									FileHelper.getMIMEType(file.getName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_GRANT_READ_URI_PERMISSION);
							views.setProgressBar(builder.progressBarId, 100, 100, false);
							views.setTextViewText(builder.notificationTvId, builder.successMsg);
							nb.setOngoing(false).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(
									context, id, install, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
						} else if (msg.what == 3) {
							views.setTextViewText(builder.notificationTvId, builder.failMsg);
							nb.setOngoing(false).setAutoCancel(true);
						}
						nm.notify(id, nb.build());
					}
				});
	}
}

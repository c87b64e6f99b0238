/*
 * A vertical LinearLayout that pages recommended apps through a ViewPager with a circle indicator,
 * laying out 2 rows of 4 cells on each page. The constructor casts its context to MoreActivity and
 * calls init, which inflates the pager and indicator. setCells then builds the pages and setView
 * attaches them. Tapping an app opens a confirmation dialog, and confirming calls download, which
 * saves an .apk under the app files path and reports progress through a notification. When the
 * download finishes, tapping that notification opens the install intent.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.net.FileDownload;
import com.fenlezo.android.framework.util.Utils;
import com.fenlezo.android.tuan800.beans.AppVouch;
import com.fenlezo.android.tuan800.ui.MoreActivity;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.widget.pageindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppRecommendationView extends LinearLayout {
	/**
	 * Rows per page; setCells assigns it 2 before building pages.
	 */
	private int mAppRow;
	private static final int mAppCell = 4;
	private CirclePageIndicator mCirclePage;
	private ViewPager mViewPager;
	private List<View> mLayoutList;
	/**
	 * The constructor casts the context, so inflating this view under any other Context type
	 * throws ClassCastException. The cell and dialog icons are loaded through this activity's
	 * mAppIconFetcher.
	 */
	private MoreActivity mContext;

	public AppRecommendationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (MoreActivity) context;
		init();
	}

	// 初始化控件
	public void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.include_app_down, this);
		mViewPager = (ViewPager) findViewById(R.id.vp_app_down_pager);
		mCirclePage = (CirclePageIndicator) findViewById(R.id.idc_app_down_indicator);
		mCirclePage.setStyle(Paint.Style.FILL);
		mCirclePage.requestFocus();
		// Each setCells call appends pages to this list, and nothing in this class clears it.
		mLayoutList = new ArrayList<View>();
		this.setOrientation(VERTICAL);
	}

	/**
	 * 数据源初始化，单元格子
	 */
	public void setCells(List<AppVouch> appVouchList) {
		// A null or empty list returns before any page is built, so no adapter is set on the
		// pager.
		if (null == appVouchList || appVouchList.size() == 0) {
			return;
		}

		mAppRow = 2;// 默认2行 每行4个应用 总共8个应用显示在一个viewpage容器里面
		int mLength = appVouchList.size();
		int mAppIndex = 0;// 角标

		// Each pass of this loop builds one page and advances mAppIndex by 8 (2 rows × 4 cells).
		// With 10 apps, page one holds indices 0–7, and page two holds 8–9 followed by 6 blank
		// cells. mAppIndex ends at 16, so the loop stops after two pages.
		while (mAppIndex < mLength) {
			LinearLayout mLinearLayout = createLinearLayout();
			mLinearLayout.setOrientation(VERTICAL);

			// 增加行数
			for (int i = 0; i < mAppRow; i++) {
				LinearLayout rowLayout = createLinearLayout();
				for (int j = 0; j < mAppCell; j++) {
					// 如果超出集合范围 填补下高度
					if (mAppIndex < mLength) {
						rowLayout.addView(getItemView(appVouchList.get(mAppIndex)));
					} else {
						// Blank cells come from getItemView(null). They keep the last row filled
						// to four equal-width slots, so the real cells in that row stay the same
						// size as on full rows.
						rowLayout.addView(getItemView(null));
					}

					mAppIndex++;
				}
				mLinearLayout.addView(rowLayout);
			}
			mLayoutList.add(mLinearLayout);
		}
		setView();
	}

	// 设置数据源并进行绘制
	private void setView() {
		// The adapter is built from the whole page list, and the indicator is bound only after the
		// adapter is set so it can read the page count.
		mViewPager.setAdapter(new CircleIndicatorPageAdapter(mLayoutList));
		mViewPager.setCurrentItem(0);
		mCirclePage.setViewPager(mViewPager);
	}

	// 获取大布局
	private LinearLayout createLinearLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The spacing_small top margin spaces both the pages and the rows, since both come from
		// this method.
		params.setMargins(0, (int) this.getResources().getDimension(
				R.dimen.spacing_small), 0, 0);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(params);
		return linearLayout;
	}

	// 获取单个应用的布局
	private View getItemView(final AppVouch app) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(
				(int) this.getResources().getDimension(R.dimen.margin_left),
				0,
				(int) this.getResources().getDimension(R.dimen.margin_right), 0);
		// Weight 1 on every cell splits each horizontal row's width equally among its four cells.
		params.weight = 1;

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.list_item_app_recommendation,
				null);
		layout.setClickable(true);
		layout.setLayoutParams(params);

		// A null app leaves the inflated cell empty, with no click listener, so the padding cells
		// do nothing when tapped.
		if (null != app) {
			ImageView mImage = (ImageView) layout
					.findViewById(R.id.img_app_icon);
			mContext.mAppIconFetcher.loadImage(app.getPic(),
					mImage);

			TextView mTextView = (TextView) layout
					.findViewById(R.id.tv_app_name);
			mTextView.setText(app.getDisplay_name());

			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDownloadDialog(app);
				}
			});
		}
		return layout;
	}

	/**
	 * 显示推荐下载的应用的详细信息的对话框
	 * 
	 * @param vouch
	 */
	private void showDownloadDialog(final AppVouch vouch) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(getIncludeDialogView(vouch));
		builder.setTitle("应用下载");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(vouch.getLink(), vouch.getDisplay_name(),
						vouch.getPackage_name());
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 显示下载应用的具体信息，以便确认
	 * 
	 * @param appVouch
	 *            应用信息
	 * @return 包含显示应用信息的视图
	 */
	private View getIncludeDialogView(final AppVouch appVouch) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.include_app_recommend, null);
		ImageView img = (ImageView) view
				.findViewById(R.id.img_dialog_app_icon);
		mContext.mAppIconFetcher.loadImage(appVouch.getPic(),
				img);
		TextView mTV = (TextView) view.findViewById(R.id.tv_dialog_app_name);
		mTV.setText(appVouch.getDisplay_name());

		mTV = (TextView) view.findViewById(R.id.tv_dialog_app_version);
		mTV.setText("版本：" + appVouch.getPkg_version());

		mTV = (TextView) view.findViewById(R.id.tv_dialog_app_size);
		mTV.setText("大小：" + appVouch.getPkg_size());

		return view;
	}

	/**
	 * 开始下载应用
	 * 
	 * @param downloadUrl
	 *            应用连接下载url
	 * @param appName
	 *            应用名称
	 * @param packageName
	 *            应用包名
	 */
	public void download(final String downloadUrl, String appName,
			String packageName) {
		FileDownload fd = new FileDownload(getContext());
		// The install intent and the downloader are given the same file name. The intent's path
		// joins it onto Utils.getAppFilesPath().
		String fileName = toApkFileName(appName);
		String path = Utils.getAppFilesPath() + File.separator + fileName;

		final DownloadNotify downloadNotify = new DownloadNotify(appName,
				createAppInstallIntent(path));

		// The start toast and the 0% notification are posted before the request is handed to
		// FileDownload.
		downloadNotify.downloadStart();
		fd.download(downloadUrl, fileName, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1: 下载中, 2: 下载完成, 3: 下载失败
				switch (msg.what) {
				case 1:
					downloadNotify.downloading(msg.arg1);
					break;
				case 2:
					downloadNotify.downloadFinished();
					break;
				case 3:
					downloadNotify.downloadFailed();
					break;
				}
			}
		});
	}

	/**
	 * String.valueOf turns a null name into "null". Replacing both slash types means the name
	 * cannot add path segments, so "a/b" becomes "a_b.apk".
	 */
	private static String toApkFileName(String appName) {
		return String.valueOf(appName).replace('/', '_').replace('\\', '_')
				+ ".apk";
	}

	/**
	 * 创建Intent，以便安装应用
	 * 
	 * @param filename
	 *            应用路径
	 * @return 安装应用的意图
	 */
	private Intent createAppInstallIntent(String filename) {
		Intent intent = new Intent();
		// The intent views the file with the MIME type that FileHelper derives from its name.
		// FLAG_ACTIVITY_NEW_TASK is set because the intent is launched through a PendingIntent
		// from a notification rather than from an activity.
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filename)),
				FileHelper.getMIMEType(filename));
		return intent;
	}

	/**
	 * Keeps a single Notification for one download and updates it in place as the state moves
	 * through start, progress and finished or failed.
	 */
	private class DownloadNotify {
		String mAppName;
		NotificationManager mNotificationManager;
		PendingIntent mNotifyPendingIntent;
		Notification mNotification;
		Intent mNotifyIntent;

		DownloadNotify(String downAppName, Intent intent) {
			mAppName = downAppName;
			mNotifyIntent = intent;
			mNotification = new Notification();
			mNotificationManager = (NotificationManager) getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		/**
		 * 设置通知栏显示的内容
		 * 
		 * @param tittle
		 *            通知栏标题
		 * @param content
		 *            通知栏内容
		 * @param finish
		 *            如果为true，点击通知栏时意图为安装应用，否则为空意图
		 */
		private void setContent(String tittle, String content, boolean finish) {
			// Only the finished state wires the notification to the install intent. The other
			// states attach an empty Intent, so tapping during a download opens nothing
			// meaningful.
			if (finish) {
				mNotifyPendingIntent = PendingIntent.getActivity(getContext(),
						0, mNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				mNotifyPendingIntent = PendingIntent.getActivity(getContext(),
						0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			mNotification.setLatestEventInfo(getContext(), tittle,
					content, mNotifyPendingIntent);
		}

		public void downloadStart() {
			Toast.makeText(getContext(), mAppName + "已经开始下载", Toast.LENGTH_SHORT)
					.show();
			String content = getResources().getString(
					R.string.app_downloading_notify_progress)
					+ "0%";
			// FLAG_NO_CLEAR keeps the in-progress notification from being swiped away. The
			// finished and failed states switch to FLAG_AUTO_CANCEL, which removes the
			// notification when it is tapped.
			setNotify(R.drawable.app_downloading, Notification.FLAG_NO_CLEAR,
					mAppName, content, false);
		}

		public void downloading(int mProgress) {
			String content = getResources().getString(
					R.string.app_downloading_notify_progress)
					+ mProgress + "%";
			// For example, arg1 = 42 produces the progress string followed by "42%".
			setNotify(R.drawable.app_downloading, Notification.FLAG_NO_CLEAR,
					mAppName, content, false);
		}

		public void downloadFinished() {
			String content = getResources().getString(R.string.app_downloaded);
			setNotify(R.drawable.app_download_sucess,
					Notification.FLAG_AUTO_CANCEL, mAppName, content, true);
		}

		public void downloadFailed() {
			String content = getResources().getString(
					R.string.app_download_fail);
			setNotify(R.drawable.app_download_failed,
					Notification.FLAG_AUTO_CANCEL, mAppName,
					content, false);
		}

		private void setNotify(int icon, int flag, String title,
				String content, boolean shouldInstall) {
			mNotification.icon = icon;
			mNotification.flags = flag;
			setContent(title, content, shouldInstall);
			// Every post uses id 0, so each update replaces the previous notification. A second
			// download running at the same time would overwrite the first one's notification.
			mNotificationManager.notify(0, mNotification);
		}
	}
}

/*
 * Base fragment activity that records itself as the application's current context on creation.
 * When it is launched from a push notification, it initializes settings, logs a push-click event
 * with the message id, and flushes. Subclasses opt into analytics lifecycle tracking with
 * setEnableAutoAnalysis. backTips shows an exit dialog that tears down the tracked activities and
 * login observers.
 */
package com.fenlezo.android.tuan800.base;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.beans.TaoBaoSite;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.TaoBaoControlUtil;

import java.util.List;

public class BaseContainerActivity extends FragmentActivity{
	/**
	 * 页面刷新View
	 * */
	protected RefreshDataView mRefreshDataView;
	
	/**
	 * Read in both onResume and onPause, so it must be set in onCreate, before the first onResume.
	 */
	private boolean enableAutoAnalysis = false;//是否开启统计功能

	/**
	 * 设置是否启用自动统计功能。默认不开启，若需要，需要在onCreate方法中设置
	 * */
	public void setEnableAutoAnalysis(boolean autoAnalysis) {
		enableAutoAnalysis = autoAnalysis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Set after super.onCreate, and each new activity overwrites it, so it holds the most
	    // recently created activity.
	    Application.getInstance().currentContext = this;
	    // A missing push_flag extra defaults to false, so ordinary launches skip this block. A
	    // missing msgId still logs an event, whose label becomes "d:null"; msgId "42" gives
	    // "d:42".
	    if(getIntent() != null && getIntent().getBooleanExtra("push_flag", false)) {
	    	Settings.systemInit();
		    String msg_id = getIntent().getStringExtra("msgId");
		    Analytics.onEvent(Application.getInstance(), "pc", "d:"+msg_id);
		    CommonUtils.flush();
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause; changing the flag between the two calls would leave analytics
		// resume and pause calls unbalanced.
		if (enableAutoAnalysis)
			Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (enableAutoAnalysis)
			Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 校验手机上安装的淘宝的版本
	 */
	private void checkTaobaoVersion() {
		PackageInfo taobaoInfo = null;
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo pInfo : packages) {
			if ("com.taobao.taobao".equals(pInfo.packageName)) {
				taobaoInfo = pInfo;
				break;
			}
		}
		TaoBaoSite taoBaoSite = TaoBaoControlUtil.getTaoBaoSite();
		if (taobaoInfo == null) {
			TaoBaoControlUtil.IsTaoBaoState = "none";
		} else if (taoBaoSite != null
				&& taobaoInfo.versionCode < taoBaoSite.siteVersionLine) {
			TaoBaoControlUtil.IsTaoBaoState = "update";
		} else {
			TaoBaoControlUtil.IsTaoBaoState = "none";
		}
	}
	
	/**
	 * 退出程序提示
	 */
	protected void backTips() {
		// The dialog is cancelable, and its negative button gets no listener of its own.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setCancelable(true);
		customBuilder.setSubMessage(getString(R.string.app_exit_message));
		
		customBuilder.setPositiveButton(getString(R.string.app_out),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						// Pending data is flushed before every tracked activity is destroyed and
						// all login observers are removed; this activity then finishes.
						CommonUtils.flush();
						Settings.destroyActivities();
						Session2.getLoginObserver().removeAll();
						finish();
						System.gc();
					}
				});

		customBuilder.setNegativeButton(getString(R.string.app_cancel),
				null);
		customBuilder.show();
	}

}

/*
 * Returns the current site record and, going by a time saved in preferences, starts a
 * SiteFilterTask refresh when none is saved or it is stale.
 */
package com.fenlezo.android.tuan800.utils;

import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.TaoBaoSite;
import com.fenlezo.android.tuan800.tables.TaoBaoSiteTable;
import com.fenlezo.android.tuan800.task.SiteFilterTask;

public class TaoBaoControlUtil {

	public static TaoBaoSite mTaobaoSite;
	public static String IsTaoBaoState;
	public final static String TAOBAO_APP_STATE_NONE = "none";
	public final static String TAOBAO_APP_STATE_UPDATE = "update";

	public static TaoBaoSite getTaoBaoSite() {
		TaoBaoSite site = null;
		String siteSaveTime = PreferencesUtils.getString("site_save_time");
		// With no saved time a refresh starts and null is returned.
		if (TextUtils.isEmpty(siteSaveTime)) {
			// update site;
			new SiteFilterTask().execute();
		} else {
			try {
				// A set mTaobaoSite is used before the table; this method only reads it.
				if (mTaobaoSite == null) {
					site = TaoBaoSiteTable.getInstance()
							.getTaoBaoSite();
				} else {
					site = mTaobaoSite;
				}
				// After 8 hours a refresh starts, yet the current site is still returned; a
				// non-numeric time yields null.
				if ((System.currentTimeMillis() - Long
						.valueOf(siteSaveTime)) >= 28800000) {// 1000*60*60*8 /8小时
					new SiteFilterTask().execute();
				}
			} catch (Exception e) {
				LogUtil.e(e);
				site = null;
			}
		}
		return site;
	}
}

/*
 * Supplies the device-side values for analytics log headers, reading location from preferences,
 * user id and phone from the stored user, and the current city id. It also holds the short
 * event-name codes used when logging events.
 */
package com.fenlezo.android.tuan800;

import android.content.Context;

import com.fenlezo.android.framework.analytics.AbstractAnalyticsInfo;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

public class AnalyticsInfo extends AbstractAnalyticsInfo {
	private AnalyticsInfo(Context context) {
		super(context);
	}

	private static AnalyticsInfo mInstance;
	/**
	 * Built on first call from the application context.
	 */
	public static AnalyticsInfo getInstance() {
		if (mInstance == null) {
			mInstance = new AnalyticsInfo(TuanGouApplication.getInstance());
		}
		return mInstance;
	}
	
	@Override
	public String getLogHeader() {
		// Writes the header to the log before returning it unchanged.
		String str = super.getLogHeader();
		LogUtil.i(str);
		return str;
	}
	
	@Override
	protected String getLongitude() {
		// Reads the key that TuanGouApplication.clearLocatedTimer writes on each location fix.
		return PreferencesUtils.getString("longitude_current");
	}
	
	@Override
	protected String getLatitude() {
		return PreferencesUtils.getString("latitude_current");
	}
	
	@Override
	protected String getUserId() {
		BaseUser user = UserTable.getInstance().getUser();
		if (user != null) {
			return user.getId();
		}
		// Empty string, not null, when no user is stored.
		return "";
	}
	
	@Override
	protected String getCityId() {
		// Concatenating with "" turns the city id into its string form.
		return "" + Settings.getCityId();
	}
	
	@Override
	protected String getPhoneNum() {
		BaseUser user = UserTable.getInstance().getUser();
		if (user != null) {
			return user.getPhoneNumber();
		}
		return "";
	}
	
	/**
	 * Short event names passed as the event type when logging; the server matches on these exact
	 * strings.
	 */
	public static final String EVENT_PC = "pc";
	public static final String EVENT_LB = "lb";
	public static final String EVENT_B = "b";
	public static final String EVENT_S = "s";
	public static final String EVENT_BUY = "dealbuy";
	public static final String EVENT_PAY = "dealpay";
	public static final String EVENT_TOPIC = "topic";
	public static final String EVENT_CHECK = "icheck";
	public static final String EVENT_SEARCH = "isearch";
	public static final String EVENT_SETTING = "sset";
	public static final String EVENT_SCITY = "chgc";
	public static final String EVENT_DEALMAP = "dealmap";
	public static final String EVENT_POLL = "poll";
	public static final String EVENT_DEAL_POLY_SITE = "chgsite";
	public static final String EVENT_MAP_ZOOM = "mapzoom";
	public static final String EVENT_HISTORY_DEAL = "shist";
	public static final String EVENT_NMAP = "nearbymap";

}

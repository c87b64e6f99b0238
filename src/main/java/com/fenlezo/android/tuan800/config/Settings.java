/*
 * Keeps app-wide static state: the current city, cached in fields and persisted through
 * PreferencesUtils, plus a comma-separated list of up to three recently chosen cities, user
 * points, an activity stack and favorite and followed-shop id lists. systemInit loads the city,
 * category and filter tables, starts SiteFilterTask, restores the saved city, registers with
 * WeChat and starts passport auto-login. saveCity writes the preferences that getCityId and
 * getCityName read back; those getters fall back to the fields only when nothing is stored.
 */
package com.fenlezo.android.tuan800.config;

import android.app.Activity;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.auth.LoginForServerDataObserver;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.tables.FilterOptionTable;
import com.fenlezo.android.tuan800.task.SiteFilterTask;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.wxapi.WXAgent;

import java.util.ArrayList;
import java.util.List;

public class Settings {

	private static final String CURRENT_CITY_ID = "current_city_id";
	private static final String CURRENT_CITY_NAME = "current_city_name";
	/**
	 * Shared mutable lists; the getters below hand out these same instances, so any caller's
	 * change is seen by all.
	 */
	private static List<String> favoriteDealIds = new ArrayList<String>();
	private static List<String> attentionShopIds = new ArrayList<String>();
	//用户积分
	public static int userIntegral = 0;
	//当前城市
	public static String currentCityName = "北京";
	/**
	 * Fallback id, used only while no id is stored in preferences.
	 */
	private static int currentCityId = 1;

	/**
	 * Copies stored values into the fields only when present; an empty name or an id of -1 keeps
	 * the current field value.
	 */
	public static void initCity() {
		String cityName = PreferencesUtils.getString(CURRENT_CITY_NAME);

		if (!StringUtil.isEmpty(cityName)) {
			currentCityName = cityName;
		}

		int cityId = PreferencesUtils.getInt(CURRENT_CITY_ID);
		if (cityId != -1) {
			currentCityId = cityId;
		}
	}

	/**
	 * Persists the city, updates the recent-city list, then the fields, then sends a "chgc"
	 * analytics event.
	 */
	public static void saveCity(int cityId, String cityName) {
		PreferencesUtils.putInt(CURRENT_CITY_ID, cityId);
		PreferencesUtils.putString(CURRENT_CITY_NAME, cityName);
		// 最近选择的城市，最多保留3个
		String lastCity = PreferencesUtils.getString("last_city_name");
		StringBuffer cityNames = new StringBuffer();
		if (StringUtil.isEmpty(lastCity)) {
			cityNames.append(cityName);
		} else {
			// Wrapping both sides in commas matches whole names only, so "A" does not match inside
			// "AB"; a city already in the list leaves its order unchanged.
			if (("," + lastCity + ",").indexOf("," + cityName + ",") >= 0) {
				cityNames.append(lastCity);
			} else {
				// New city goes first; e.g. lastCity "A,B,C" and cityName "D" split to 4 items,
				// size is capped at 3, giving "D,A,B,".
				String[] citys = (cityName + "," + lastCity).split(",");
				int size = 3;
				if (citys.length <= 3) {
					size = citys.length;
				}
				for (int i = 0; i < size; i++) {
					cityNames.append(citys[i] + ",");
				}
			}
		}
		// Drops the trailing comma left by the loop before storing.
		PreferencesUtils.putString("last_city_name", cityNames.toString().endsWith(",") ? cityNames.toString().substring(0, cityNames.length() - 1) : cityNames.toString());
		currentCityId = cityId;
		currentCityName = cityName;
		Analytics.onEvent(TuanGouApplication.getInstance().currentContext,
				"chgc", "cty:" + cityId);
	}

	/**
	 * Reads the preference on each call and treats -1 as nothing stored.
	 */
	public static int getCityId() {
		return PreferencesUtils.getInt(CURRENT_CITY_ID) == -1 ? currentCityId
				: PreferencesUtils.getInt(CURRENT_CITY_ID);
	}

	public static String getCityName() {
		return StringUtil.isEmpty(PreferencesUtils.getString(CURRENT_CITY_NAME)) ? currentCityName
				: PreferencesUtils.getString(CURRENT_CITY_NAME);
	}

	public static void systemInit() {
		CityTable.getInstance().initData();
		CategoryTable.getInstance().init();
		FilterOptionTable.getInstance().initData();
		new SiteFilterTask().execute();
		initCity();

		WXAgent.regToWx();

		//passport登录后把数据保存到server
		Session2.getLoginObserver().addExecutors(new LoginForServerDataObserver());
		Session2.autoLogin(NetworkConfig.getNetConfig().PASSPORT_LOGIN_URL, "dealsite.example", new Session2.IBaseCallBack() {
			@Override
			public void onSuccess(String msg) {
				//记录邀请码
				CommonUtils.saveInviteCode(msg);
			}

			@Override
			public void onFail(String msg) {

			}

			@Override
			public void connectTimeout() {

			}
		});
		//没有定位时清除保存的当前经纬度
		if (TuanGouApplication.mLocation == null) {
			PreferencesUtils.remove("latitude_current");
			PreferencesUtils.remove("longitude_current");
		}
	}


	//activity堆栈
	private static ArrayList<Activity> mActivityStack = new ArrayList<Activity>();

	/**
	 * No duplicate check; adding the same activity twice puts it in the list twice.
	 */
	public static void addActivityToStack(Activity activity) {
		mActivityStack.add(activity);
	}

	/**
	 * Finishes every tracked activity, then empties the list so they are not finished again.
	 */
	public static void destroyActivities() {
		for (Activity activity : mActivityStack) {
			activity.finish();
		}
		mActivityStack.clear();
	}

	/**
	 * Recreates the list if it was set to null, so callers never get null.
	 */
	public static List<String> getAttentionShopIds() {
		if (attentionShopIds == null) {
			attentionShopIds = new ArrayList<String>();
		}
		return attentionShopIds;
	}

	public static List<String> getFavoriteDealIds() {
		if (favoriteDealIds == null) {
			favoriteDealIds = new ArrayList<String>();
		}
		return favoriteDealIds;
	}

}

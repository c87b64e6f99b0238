/*
 * Parses site lists in two response formats. parserSites reads a paged object whose "objects",
 * "hasNext" and "total_count" fill a BeanWraper. parserAllSite reads a bare JSON array into a
 * plain list.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteParser {

	public static BeanWraper<Site> parserSites(String data) {
		if (StringUtil.isEmpty(data)) {
			// Empty input returns null rather than an empty wrapper.
			return null;
		} else {
			BeanWraper<Site> bw = new BeanWraper<Site>();
			List<Site> sites = new ArrayList<Site>();
			try {
				JSONObject rootObj = new JSONObject(data);
				bw.hasNext = rootObj.optBoolean("hasNext");
				bw.count = rootObj.optInt("total_count");
				// A missing "objects" key throws here after hasNext and count are already set, so
				// the wrapper is returned with those fields but no currentBeans.
				JSONArray jsonArray = rootObj.getJSONArray("objects");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Site site = new Site();
					site.mId = jsonObj.optString("id");
					site.mName = jsonObj.optString("name");
					site.mLogoUrl = jsonObj.optString("logoUrl");
					site.mAlias = jsonObj.optString("alias");
					sites.add(site);
				}
				bw.currentBeans = sites;
			} catch (JSONException e) {
				LogUtil.e(e);
			}
			return bw;
		}
	}

	public static List<Site> parserAllSite(String data) {
		if (StringUtil.isEmpty(data)) {
			return null;
		} else {
			List<Site> list = null;
			try {
				list = new ArrayList<Site>();
				JSONArray computersJson = new JSONArray(data);
				for (int i = 0; i < computersJson.length(); i++) {
					JSONObject jSiteObj = computersJson.getJSONObject(i);
					Site computer = new Site();
					// getString makes "id" required, unlike the other keys, which default to an
					// empty string.
					computer.mId = jSiteObj.getString("id");
					computer.mName = jSiteObj.optString("name");
					computer.mPinyin = jSiteObj.optString("namePy");
					computer.mSiteUrl = jSiteObj.optString("siteUrl");
					computer.mAlias = jSiteObj.optString("alias");
					list.add(computer);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Any failure discards the whole list and returns null, unlike parserSites, which
				// keeps partial results.
				list=null;
			}

			return list;
		}
	}

}

/*
 * Parses a paged list of recommended apps: getAppVouch reads the paging flag from "meta" and hands
 * the "objects" array to parserAppVouch, which maps each element onto an AppVouch. The two methods
 * fail differently: getAppVouch logs and still returns its wrapper, while parserAppVouch keeps the
 * entries it finished before a bad one.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.AppVouch;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVouchParser {

    /**
     * Null only for empty input; once the wrapper exists it is returned even when parsing fails,
     * so its fields may never be filled here.
     */
    public static BeanWraper<AppVouch> getAppVouch(String json) {
        BeanWraper<AppVouch> wraper = null;
        ArrayList<AppVouch> beans = null;
        if (!StringUtil.isEmpty(json)) {
            wraper = new BeanWraper<AppVouch>();
            beans = new ArrayList<AppVouch>();
            try {
                JSONObject obj = new JSONObject(json);
                JSONObject metaObj = obj.optJSONObject("meta");
                if (metaObj != null) {
                    // hasNext is set only when "next" is present, becoming true for any non-empty
                    // value; an absent meta or next leaves the wrapper's default.
                    if (metaObj.has("next")) {
                        wraper.hasNext = !StringUtils.isEmpty(metaObj.optString("next"));
                    }
                }
                wraper.currentBeans = parserAppVouch(obj.getJSONArray("objects"));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return wraper;
    }

    public static ArrayList<AppVouch> parserAppVouch(JSONArray array) {
        ArrayList<AppVouch> appVouchList = new ArrayList<AppVouch>();
        JSONObject obj = null;
        try {
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                AppVouch appVouch = new AppVouch();
                // Each field up to pkgversion is required via getString, so a missing one throws
                // and the catch returns the entries already added; a failure at index 2, for
                // example, yields the first two apps. point and resource_uri default to 0 and an
                // empty string.
                appVouch.setId(obj.getString("id"));
                appVouch.setApp_id(obj.getString("appid"));
                appVouch.setDescription(obj.getString("description"));
                appVouch.setDisplay_name(obj.getString("displayname"));
                appVouch.setLink(obj.getString("android_link"));
                appVouch.setPackage_name(obj.getString("packagename"));
                appVouch.setPic(obj.getString("pic"));
                appVouch.setPkg_size(obj.getString("pkgsize"));
                appVouch.setPkg_version(obj.getString("pkgversion"));
                appVouch.setPoint(obj.optInt("point"));
                appVouch.setResource_uri(obj.optString("resource_uri"));
                appVouchList.add(appVouch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appVouchList;
    }
}

/*
 * Serializes a list of Site beans to a JSON string. It stores the result either in preferences
 * under the key "sites" or as a file on external storage. Both save paths build the same document
 * through generateJsonData.
 */
package com.fenlezo.android.tuan800.config;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.SdcardUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealSiteConfig {
    public static void saveDealSite2Pref(ArrayList<Site> sites) {
        String key = "sites";
        PreferencesUtils.putString(key, generateJsonData(sites));
    }

    public static void saveDealSite2SDCard(final ArrayList<Site> sites) {
        // Each call starts a new thread, and the JSON is built on that thread, so the list is read
        // after this method returns. Nothing is written when the card is missing or read-only.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (SdcardUtils.isSdcardAvailable() && SdcardUtils.isSdcardWriteable()) {
                    SdcardUtils.writeString("tuan800", "deal_site_config", generateJsonData(sites), false);
                }
            }
        });
        thread.start();
    }

    public static String generateJsonData(ArrayList<Site> sites) {
        // The output has the shape {"sites":[{...},...]}, and an empty list gives {"sites":[]}. A
        // null list throws from the loop, outside the catch.
        JSONObject jobj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Site site : sites) {
                JSONObject obj1 = new JSONObject();
                // Several JSON keys differ from the getters: imageUrl comes from getLogoUrl,
                // activeRating from getActiveDegree, and rating from getGoodCommentDegree.
                obj1.put("id", site.getId());
                obj1.put("name", site.getName());
                obj1.put("imageUrl", site.getLogoUrl());
                obj1.put("url", site.getSiteUrl());
                obj1.put("liveDealsCount", site.getLiveDealsCount());
                obj1.put("activeRating", site.getActiveDegree());
                obj1.put("complainCount", site.getComplaintCount());
                obj1.put("noProcessComplainCount", site.getUnSolveCount());
                obj1.put("rating", site.getGoodCommentDegree());
                array.put(obj1);
            }
            jobj.put("sites", array);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return jobj.toString();
    }
}

/*
 * Parses the favorites response into a deal page wrapper. Each deal is filled through
 * DealParser.parser, and paging is read from "_metadata" as in DealParser.getDealsWraper.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteParser {
    /**
     * Empty text gives null, and any other input gives a wrapper. Any exception is logged and
     * leaves currentBeans unassigned, so every deal parsed before it is lost, while count and
     * hasNext may already be set.
     */
    public static BeanWraper<Deal> getFavorites(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        BeanWraper<Deal> wraper = null;
        wraper = new BeanWraper<Deal>();
        ArrayList<Deal> deals = new ArrayList<Deal>();
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("_metadata")) {
                JSONObject metaObj = object.optJSONObject("_metadata");
                wraper.count = metaObj.optInt("totalPages");
                JSONObject links = metaObj.optJSONObject("links");
                // A missing "links" object gives false here, instead of throwing.
                wraper.hasNext = links != null && links.has("next");
            }

            JSONArray array = object.getJSONArray("deals");
            for (int i = 0; i < array.length(); i++) {
                Deal deal = new Deal();
                JSONObject obj = array.getJSONObject(i);
                DealParser.parser(deal, obj);
                deals.add(deal);
            }

            wraper.currentBeans = deals;

        } catch (Exception e) {
            LogUtil.e(e);
        }
        return wraper;

    }
}

/*
 * Turns a top-level JSON array of hot brands into HotBrand beans, keeping the deal ids as the raw
 * "deals" string.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.HotBrand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotBrandParser {

    /**
     * 解析热门品牌json
     * @param data  热门品牌json
     * @return 热门品牌mdoel合集
     */
    public static List<HotBrand> parse(String data) {

        // The result is never null. Text that is not a JSON array is logged and gives an empty
        // list.
        List<HotBrand> results = new ArrayList<HotBrand>();
        try {
            JSONArray  array = new JSONArray(data);
            if (array != null) {

                for (int i = 0; i < array.length(); i++) {
                    JSONObject _obj = array.optJSONObject(i);
                    // Elements that are not objects are skipped rather than failing the parse, so
                    // [{"brandid":5},7] gives one brand with brandId 5.
                    if (_obj == null) {
                        continue;
                    }
                    HotBrand hotBrand = new HotBrand();
                    hotBrand.brandId = _obj.optInt("brandid");
                    hotBrand.brandName = _obj.optString("brandname");
                    hotBrand.brandImg = _obj.optString("image");
                    hotBrand.dealIds = _obj.optString("deals");

                    results.add(hotBrand);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return results;

    }
}

/*
 * Builds the two-level area picker list for one city from a bundled asset holding a JSON array of
 * cities, each with nested "descendants". parserArea rereads and parses the whole asset on every
 * call, then places two synthetic groups first, a nearby-distance group and a whole-city group,
 * ahead of the city's districts. Each district with children gets its child list plus a leading
 * all-areas entry added through addSubArea.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.tuan800.beans.Area;
import com.fenlezo.android.tuan800.config.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreasParser {

    private static final String FILE_PATH = "data/nested_areas.txt";

    /**
     * Reads the asset into one string using the platform default charset; on an IOException it
     * returns an empty string, which makes the JSONArray constructor in parserArea throw, so that
     * method returns null.
     */
    private static String readString() {
        InputStream in = null;
        String mString = "";

        try {
            in = Application.getInstance().getAssets().open(FILE_PATH);
            byte[] buf = new byte[in.available()];
            in.read(buf);
            mString = new String(buf);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mString;
    }

    /**
     * Null on any JSON error; only the two synthetic groups when no city matches cityId; otherwise
     * the synthetic groups followed by that city's districts, returned as soon as the first
     * matching city is processed.
     */
    public static List<Area> parserArea(int cityId) {
        JSONObject obj = null;
        List<Area> areaList = null;
        try {
            JSONArray cityArray = new JSONArray(readString());
            areaList = new ArrayList<Area>();
            addNearDistance(areaList);
            addAllCityArea(areaList);
            for (int i = 0; i < cityArray.length(); i++) {
                // A city without an "id" reads as -1, so it matches only when cityId is itself -1.
                if (cityArray.getJSONObject(i).optInt("id", -1) == cityId) {
                    JSONArray areaArray = cityArray.getJSONObject(i).getJSONArray("descendants");
                    for (int j = 0; areaArray != null && j < areaArray.length(); j++) {
                        obj = areaArray.getJSONObject(j);
                        Area area = new Area();
                        area.id = obj.optInt("id");
                        area.name = obj.optString("name");
                        if (obj.has("descendants")) {
                            JSONArray subareaArray = obj.getJSONArray("descendants");
                            List<Area> subLocations = new ArrayList<Area>();
                            for (int p = 0; p < subareaArray.length(); p++) {
                                obj = subareaArray.getJSONObject(p);
                                addSubArea(subLocations, obj);
                            }
                            // Passing null inserts the all-areas entry at index 0, so children [A,
                            // B] become [all, A, B]; a district without "descendants" gets no
                            // child list at all.
                            addSubArea(subLocations, null);
                            area.setSubArea(subLocations);
                        }
                        areaList.add(area);
                    }
                    return areaList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            areaList = null;
        }
        return areaList;
    }

    /**
     * 增加全城区域
     * @param subArea
     */
    private static void addAllCityArea(List<Area> subArea) {
        // id -1 marks this whole-city group and its single child, the same id addSubArea gives the
        // all-areas entry.
        Area allArea = new Area();
        allArea.id = -1;
        allArea.name = "全" + Settings.getCityName();
        List<Area> subAreaAll = new ArrayList<Area>();
        Area item = new Area();
        item.id = -1;
        item.name = "所有区域";
        subAreaAll.add(item);
        allArea.setSubArea(subAreaAll);
        subArea.add(allArea);
    }

    /**
     * 增加附近的距离
     * @param subArea
     */
    private static void addNearDistance(List<Area> subArea) {
        Area allArea = new Area();
        // The parent id -1000 keeps this group distinct from the -1 whole-city group; its six
        // children carry the fixed ids set below, in ascending order of their distance labels.
        allArea.id = -1000;
        allArea.name = "附近";
        List<Area> subAreaAll = new ArrayList<Area>();
        Area item = new Area();
        item.id = 500;
        item.name = "0.5km";
        subAreaAll.add(item);

        item = new Area();
        item.id = 1;
        item.name = "1km";
        subAreaAll.add(item);

        item = new Area();
        item.id = 2;
        item.name = "2km";
        subAreaAll.add(item);

        item = new Area();
        item.id = 3;
        item.name = "3km";
        subAreaAll.add(item);

        item = new Area();
        item.id = 5;
        item.name = "5km";
        subAreaAll.add(item);

        item = new Area();
        item.id = 10;
        item.name = "10km";
        subAreaAll.add(item);

        allArea.setSubArea(subAreaAll);
        subArea.add(allArea);
    }

    /**
     * With an object, appends an area built from its "id" (0 when missing) and "name"; with null,
     * inserts the all-areas entry at the front instead.
     */
    public static void addSubArea(List<Area> subArea, JSONObject obj) {
        Area area2 = new Area();
        if (obj != null) {
            area2.id = obj.optInt("id");
            area2.name = obj.optString("name");
            subArea.add(area2);
        } else {
            area2.id = -1;
            area2.name = "所有商圈";
            subArea.add(0, area2);
        }
    }
}

/*
 * Converts a JSON array of category objects into Category instances, with setCategoryAttribute
 * holding the per-object field mapping.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {

    /**
     * Null for empty input; malformed JSON gives an empty list, and a failure mid-array keeps the
     * categories parsed before it.
     */
    public static List<Category> parseCategory(String s) {
        List<Category> categoryList = null;
        if (StringUtil.isEmpty(s)) {
            return categoryList;
        } else {
            categoryList = new ArrayList<Category>();
            try {
                JSONArray ar = new JSONArray(s);
                for (int i = 0; ar != null && i < ar.length(); i++) {

                    JSONObject obj = ar.getJSONObject(i);
                    Category category = new Category();
                    setCategoryAttribute(obj, category);
                    categoryList.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryList;
    }

    /**
     * A null object leaves the category untouched; missing keys give an empty name and 0 for id
     * and parentId.
     */
    public static void setCategoryAttribute(JSONObject obj, Category category) {
        if (obj != null) {
            category.name = obj.optString("name");
            category.id = obj.optInt("id", 0);
            category.parentId = obj.optInt("parentId", 0);
        }
    }
}

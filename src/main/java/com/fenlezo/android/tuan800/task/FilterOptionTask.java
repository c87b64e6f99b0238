/*
 * Downloads the filter options asynchronously, turns the returned JSON array into FilterOption
 * objects and saves the list through FilterOptionTable. Only a 200 response with a non-empty body
 * is parsed; anything else is dropped without touching the table.
 */
package com.fenlezo.android.tuan800.task;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.FilterOption;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.tables.FilterOptionTable;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterOptionTask {

    public static void initFilterOptions() {
        ServiceManager.getNetworkService().get(NetworkConfig.getNetConfig().FILTER_OPTIONS_URL,
                new NetworkService.ICallback() {

                    @Override
                    public void onResponse(int status, String s) {
                        if (status == 200 && !StringUtils.isEmpty(s)) {
                            final List<FilterOption> mList = new ArrayList<FilterOption>();
                            // parseData catches JSON errors itself, so a malformed body still
                            // yields the options parsed before the error, possibly none, and that
                            // partial list is saved.
                            parseData(s, mList);
                            final FilterOptionTable table = FilterOptionTable.getInstance();
							table.saveData(mList);
                        }
                    }
                });
    }

    private static void parseData(String data, List<FilterOption> list) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            final int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
				FilterOption option = new FilterOption();
                // The opt getters fill missing keys with 0 or an empty string instead of failing;
                // the server's "tagId" becomes the parent id.
                option.id = obj.optInt("id");
                option.parentId = obj.optInt("tagId");
                option.name = obj.optString("name");
                option.label_name = obj.optString("labelName");
                list.add(option);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

}

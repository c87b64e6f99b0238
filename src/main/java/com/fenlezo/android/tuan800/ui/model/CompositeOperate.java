/*
 * Fetches composite data for one section key over the network off the UI thread, then parses it
 * and hands the result to a subclass. doInBackground builds the URL and does a synchronous GET.
 * onPostExecute runs on the UI thread, caches the full response when no key is set, parses the
 * string and calls doResult.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.os.AsyncTask;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.CompositeParser;

public abstract class CompositeOperate extends AsyncTask<Void, Void, String> {

    // 获取top的KEY
    public static final String KEY_TOP = "top";
    // 获取Banner
    public static final String KEY_BANNER = "banner";
    // 获取搜索词
    public static final String KEY_SEARCH = "search";
    // 获取小贴士
    public static final String KEY_TIPS = "tips";
    // 获取热门话题
    public static final String KEY_HOT_TOPIC = "hottopic";
    // 获取精品推荐
    public static final String KEY_SOFT = "soft";
    // 获取ALL
    public static final String KEY_ALL = "";

    private boolean DEBUG = false;

    private String key = KEY_ALL;

    public CompositeOperate(String key) {
        this.key = key;
    }

    //后台执行，联网获取信息
    @Override
    protected String doInBackground(Void... voids) {
        return getCompositeData();
    }

    private void debug(String msg) {
        if (DEBUG)
            System.out.println("{CompositeOperate}--> " + msg);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Only the full fetch (empty key) is cached, under composite_tag; a failed request returns
        // null and skips the save.
        if (key.equals(KEY_ALL) && s != null) {
            Preferences.getInstance().save("composite_tag", s);
        }

        // A null response is still passed to the parser and on to doResult.
        Composite composite = CompositeParser.parseData(s);
        doResult(composite);
    }

    private String getCompositeData() {
        String url = NetworkConfig.getNetConfig().COMPOSITE_URL;

        // With key tips the URL becomes base/tips?product=...; the empty KEY_ALL adds no path
        // segment.
        if (!StringUtil.isEmpty(key)) {
            url += "/" + key;
        }

        url += "?product=tuan800&platform=android";              //url+product + platform
        url += "&trackid=" + Config.PARTNER_ID;  // trackId
        url += "&cityid=" + Settings.getCityId(); //cityId

        debug("url = " + url);

        String data = null;
        // Any exception leaves data null, which onPostExecute receives as the result.
        try {
            data = ServiceManager.getNetworkService().getSync(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public abstract void doResult(Composite composite);

}

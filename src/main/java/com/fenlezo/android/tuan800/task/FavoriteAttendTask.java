/*
 * Refreshes two id collections held by Settings, favorited deal ids and followed shop ids, each by
 * a blocking request on a background executor. Both public methods share one lazily created
 * single-thread executor, so their jobs run one at a time in submission order. Each job sends the
 * cookie stored for the site domain, parses the body as a JSON array of ids, then clears the
 * matching Settings collection and refills it. The FutureTask results are never read, so
 * exceptions end the job silently.
 */
package com.fenlezo.android.tuan800.task;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;

public class FavoriteAttendTask {
    /**
     * Shared by both public methods and created on the first call to either.
     */
    private static ExecutorService mExecutorService;

    public static void getFavoriteDealIds() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        FutureTask<Integer> mTask = new FutureTask<Integer>(new FavoriteDealTask());
        mExecutorService.execute(mTask);
    }

    public static void getAttentionShopIds() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        FutureTask<Integer> mTask = new FutureTask<Integer>(new AttentionShopTask());
        mExecutorService.execute(mTask);
    }

    private static class AttentionShopTask implements Callable<Integer> {

        @Override
        public Integer call() throws Exception {
            HashMap<String, String> params = new HashMap<String, String>();
            final HttpRequester httpRequest = new HttpRequester();

            httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
            params.put("shipKey", "concern");
            String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().ATTEND_SHOP_IDS_URL, params);
            String result = ServiceManager.getNetworkService().getSync(url, httpRequest);

            // A body that is not a JSON array throws here, before the clear below runs.
            JSONArray obj = new JSONArray(result);

            // Clearing only after a successful parse means a failed request or bad body keeps the
            // previous ids.
            Settings.getAttentionShopIds().clear();
            for (int i = 0; obj != null && i < obj.length(); i++) {
                Settings.getAttentionShopIds().add(obj.getString(i));
            }
            return 0;
        }
    }

    private static class FavoriteDealTask implements Callable<Integer> {
        @Override
        public Integer call() throws Exception {
            HashMap<String, String> params = new HashMap<String, String>();
            final HttpRequester httpRequest = new HttpRequester();

            httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
            params.put("platform", "android");
            String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_MY_DEAL_IDS, params);
            String result = ServiceManager.getNetworkService().getSync(url, httpRequest);

            JSONArray obj = new JSONArray(result);

            Settings.getFavoriteDealIds().clear();
            for (int i = 0; obj != null && i < obj.length(); i++) {
                // optString turns non-string entries into their string form and null ones into
                // empty strings instead of throwing, unlike getString in the shop task.
                Settings.getFavoriteDealIds().add(obj.optString(i));
            }
            return 0;
        }
    }
}

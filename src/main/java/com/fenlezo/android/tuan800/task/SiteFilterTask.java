/*
 * Refreshes the site info in TaoBaoControlUtil.mTaobaoSite. The field is cleared on the main
 * thread, the blocking fetch runs in the background, and back on the main thread the first object
 * of the returned JSON array becomes the new site. A successful parse records the current time in
 * preferences as "site_save_time" and saves the site to TaoBaoSiteTable under that same timestamp.
 * An empty, failed or unparseable response leaves the field null.
 */
package com.fenlezo.android.tuan800.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.TaoBaoSite;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.tables.TaoBaoSiteTable;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.TaoBaoControlUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class SiteFilterTask extends AsyncTask<Void, Void, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Clearing first means readers see null until a new site has been parsed.
		TaoBaoControlUtil.mTaobaoSite = null;
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		try {
			LogUtil.d("<--------------site filter task-----------------" + NetworkConfig.getNetConfig().LOAD_TAOBAO_SITE_INFO);
			result = ServiceManager.getNetworkService().getSync(NetworkConfig.getNetConfig().LOAD_TAOBAO_SITE_INFO);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		if (!TextUtils.isEmpty(s)) {
			try {
				JSONArray array = new JSONArray(s);
				if (array.length() != 0) {
					// Only the first array element is used; any further ones are ignored.
					TaoBaoControlUtil.mTaobaoSite = new TaoBaoSite(array.getJSONObject(0));
					if (TaoBaoControlUtil.mTaobaoSite != null) {
						String currentTime = String.valueOf(System.currentTimeMillis());
						PreferencesUtils.putString("site_save_time", currentTime);
						TaoBaoSiteTable.getInstance().save(currentTime, TaoBaoControlUtil.mTaobaoSite);
					}
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}

	}
}

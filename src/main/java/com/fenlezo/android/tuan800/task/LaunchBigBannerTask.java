/*
 * Background task that fetches the launch big-banner data for the current city, caches the raw
 * response in preferences under a key suffixed with the city id, and records the banner's image
 * URL in ImageTable. It always returns null and defines no onPostExecute, so its caller receives
 * no result.
 */
package com.fenlezo.android.tuan800.task;

import android.os.AsyncTask;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.tuan800.beans.HotAction;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.HotActionParser;
import com.fenlezo.android.tuan800.tables.ImageTable;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.HashMap;

public class LaunchBigBannerTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... voids) {

		String cityId = String.valueOf(Settings.getCityId());
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			params.put("platform", "android");
			params.put("cityid", cityId);
			params.put("partner", Config.PARTNER_ID);
			params.put("imgModel", "webp");
			String requestURL = NetworkConfig.getUrl(NetworkConfig.getNetConfig().BIG_BANNER_URL, params);
			String result = ServiceManager.getNetworkService().getSync(requestURL);
			// The raw text is cached before parsing, so even an unparseable body is stored; for
			// city id 1 the key is "big_banner_data_key1".
			PreferencesUtils.putString("big_banner_data_key" + cityId, result);

			final HotAction action = HotActionParser.parserObject(result);
			if (action != null) {
				ImageTable.getInstance().saveImage(action.getImageUrl());
			}
		} catch (Exception e) {
			// Any exception from the request, parsing or saving is printed and swallowed.
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Builds a site's settings from JSON: name, a version number, a download control flag and URLs, a
 * scripts string, a local-app control switch and a list of app schemes.
 */
package com.fenlezo.android.tuan800.beans;

import com.fenlezo.android.framework.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoBaoSite implements Serializable{

	private static final long serialVersionUID = -3166225077376326722L;
	public String siteName;
    public int siteVersionLine;
    public int downloadAppControl;
    public String appDownloadUrl;
    public String selfDownloadUrl;
    public String scripts;
    public List<String> appSchemes;
    public boolean enableLocalAppControl;

    public TaoBaoSite(JSONObject json) {
        // Missing keys give "" for strings, 0 for ints and false for the boolean, so no field here
        // is null except appSchemes.
        scripts = json.optString("scripts");
        siteName = json.optString("siteName");
        siteVersionLine = json.optInt("siteVersionLine");
        appDownloadUrl = json.optString("appDownloadUrl");
        selfDownloadUrl = json.optString("selfDownloadUrl");
        downloadAppControl = json.optInt("downloadAppControl");
        enableLocalAppControl = json.optBoolean("enableLocalAppControl");

        try {
            JSONArray appSchemeArray = json.optJSONArray("appSchemes");
            // appSchemes stays null for an absent or empty array, never an empty list, so readers
            // must check for null.
            if (null != appSchemeArray && appSchemeArray.length() != 0) {
                appSchemes = new ArrayList<String>(appSchemeArray.length());
                // If getString rejects an element, the loop stops there and the exception is
                // logged. The list keeps the entries read before that element.
                for (int i = 0, arrayLength = appSchemeArray.length(); i < arrayLength; i++) {
                    appSchemes.add(appSchemeArray.getString(i));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }
}

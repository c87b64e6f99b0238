/*
 * Reads status, return_to and message from a JSON reply string.
 */
package com.fenlezo.android.tuan800.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnToInfo {
    public String return_to;
    public int status;
    public String message;

    public ReturnToInfo(){

    }
    /**
     * A malformed string throws JSONException to the caller. Missing keys give status 0 and empty
     * strings.
     */
    public ReturnToInfo(String infoStr) throws JSONException {
        JSONObject json = new JSONObject(infoStr);
        status = json.optInt("status");
        return_to = json.optString("return_to");
        message = json.optString("message");

    }
}

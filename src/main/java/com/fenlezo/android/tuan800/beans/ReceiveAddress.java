/*
 * Holds one entry's id, name, parentid and pinyin as strings copied from a JSON object.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddress implements Serializable{
	private static final long serialVersionUID = -3166225077376326722L;
	public String id;
    public String name;
    public String parentid;
    public String pinyin;

    public ReceiveAddress() {
    }

    /**
     * optString yields "" for a missing key, so absent values arrive as empty strings, not null.
     */
    public ReceiveAddress(JSONObject jsonObject) throws JSONException {
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        parentid = jsonObject.optString("parentid");
        pinyin = jsonObject.optString("pinyin");
    }

}

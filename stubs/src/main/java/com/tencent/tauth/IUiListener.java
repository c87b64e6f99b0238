package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in and share SDK (not served): the result callback.
 */
public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError error);

	void onCancel();
}

/*
 * Holds the per-request options that NetworkService.execute and newPost read: form parameters,
 * extra headers and a Cookie value. It also holds the response headers that execute writes back
 * when saving is requested.
 */
package com.fenlezo.android.framework.net;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求的选项：参数（POST 时作为表单字段）、附加请求头、要发送的 Cookie，以及是否保留应答头。
 */
public class HttpRequester {
	private Map<String, Object> mParams;
	private Map<String, String> mRequestHeaders;
	private String mCookie;
	private boolean mSaveHeaders;
	/**
	 * Starts as an empty array, so callers can iterate it before any response has been saved.
	 */
	private Header[] mResponseHeaders = new Header[0];

	public Map<String, Object> getParams() {
		return mParams;
	}

	public void setParams(Map<String, Object> params) {
		mParams = params;
	}

	/**
	 * 可修改的请求头表，没有设置时新建一个空表。
	 */
	public Map<String, String> getRequestHeaders() {
		// Created lazily, so execute can loop over the headers without a null check.
		if (mRequestHeaders == null) {
			mRequestHeaders = new HashMap<String, String>();
		}
		return mRequestHeaders;
	}

	public void setRequestHeaders(Map<String, String> headers) {
		mRequestHeaders = headers;
	}

	public String getCookie() {
		return mCookie;
	}

	/**
	 * 请求头 Cookie 的值，如 CookieTable.getCookieByDomain 的结果。
	 */
	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public boolean isSaveHeaders() {
		return mSaveHeaders;
	}

	public void setSaveHeaders(boolean saveHeaders) {
		mSaveHeaders = saveHeaders;
	}

	/**
	 * setSaveHeaders(true) 之后最近一次应答的全部头。
	 */
	public Header[] getResponseHeaders() {
		return mResponseHeaders;
	}

	/**
	 * Package-private, because only NetworkService.execute stores the headers here.
	 */
	void setResponseHeaders(Header[] headers) {
		mResponseHeaders = headers;
	}
}

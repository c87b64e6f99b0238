/*
 * Sends requests through the app's shared NetworkService: JSON POSTs built by newJsonPost, a
 * DELETE whose parameters are moved into the URL, and a GET passed to the service's callback-based
 * get. The POST and DELETE helpers wait for the response on the calling thread. They report
 * failure in different ways: postSync throws, postSummit returns -1 on an IOException, and
 * deleteHttp returns null.
 */
package com.fenlezo.android.tuan800.utils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 经 NetworkService 发出的 JSON 提交、DELETE 请求和异步 GET。
 */
public class HttpRequestUtils {

	/**
	 * 以 JSON 为请求体 POST，2xx 时返回应答体，其他状态抛出 IOException。
	 */
	public static String postSync(String url, String json) throws IOException {
		HttpResponse response = ServiceManager.getNetworkService().send(newJsonPost(url, json), null);
		// A non-2xx status becomes an IOException that names the status line and URL, so callers
		// handle network errors and HTTP errors in one catch.
		if (!NetworkService.isOk(response)) {
			throw new IOException(response.getStatusLine() + " " + url);
		}
		return NetworkService.getBody(response);
	}

	/**
	 * 以 JSON 为请求体 POST，返回状态码；没有应答时为 -1。
	 */
	public static int postSummit(String url, String json) {
		try {
			// Any status, 4xx and 5xx included, is returned as is. Only an IOException from send
			// gives -1.
			return ServiceManager.getNetworkService().send(newJsonPost(url, json), null).getStatusLine().getStatusCode();
		} catch (IOException e) {
			LogUtil.e(e);
			return -1;
		}
	}

	/**
	 * DELETE 请求，requester 的参数放在查询串里；2xx 时返回应答体，否则为 null。
	 */
	public static String deleteHttp(String url, HttpRequester requester) {
		try {
			StringBuilder sb = new StringBuilder(url);
			Map<String, Object> params = requester.getParams();
			// Null params leave the URL unchanged.
			if (params != null) {
				for (Map.Entry<String, Object> param : params.entrySet()) {
					// The first parameter adds '?' unless the URL already has one, and the rest
					// add '&'. Keys and values are URL-encoded as UTF-8 in the map's iteration
					// order, e.g. {id=5, q=a b} on /x gives /x?id=5&q=a+b.
					sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
			}
			HttpResponse response = ServiceManager.getNetworkService().send(new HttpDelete(sb.toString()), requester);
			// Non-2xx responses are only logged at debug level and give null, as an IOException
			// does.
			if (NetworkService.isOk(response)) {
				return NetworkService.getBody(response);
			}
			LogUtil.d(response.getStatusLine() + " " + url);
		} catch (IOException e) {
			LogUtil.e(e);
		}
		return null;
	}

	public static void get(String url, NetworkService.ICallback callback, HttpRequester requester) {
		ServiceManager.getNetworkService().get(url, callback, requester);
	}

	private static HttpPost newJsonPost(String url, String json) {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(json, "UTF-8");
		// The StringEntity charset sets how the string becomes bytes; this header tells the server
		// that the body is UTF-8 JSON.
		entity.setContentType("application/json; charset=UTF-8");
		post.setEntity(entity);
		return post;
	}
}

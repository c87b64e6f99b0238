/*
 * Sends HTTP requests with Apache HttpClient. getHttpClient builds each client with 20-second
 * timeouts, the shared cookie store and the ServerSetting route. execute adds the HttpRequester
 * headers. send buffers the body and shuts the client down. The synchronous methods return the
 * body or signal failure. get and post queue the same work on a three-thread pool and post
 * (status, body) to the main thread, using 600–602 when no response arrived.
 */
package com.fenlezo.android.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求。所有客户端共用一个 cookie 存储（应答的 Set-Cookie 按域保存，之后发往该域的请求带上），
 * 并经 ServerSetting 的代理发出。异步请求的结果在主线程交给 ICallback。
 */
public class NetworkService {
	/** 连接失败（含连接超时） */
	private static final int STATUS_CONNECT_FAILED = 600;
	/** 域名解析失败 */
	private static final int STATUS_UNKNOWN_HOST = 601;
	/** 读取超时 */
	private static final int STATUS_TIMEOUT = 602;

	/**
	 * Used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * One store is given to every client, so a cookie set by one response is sent on later
	 * requests to the same domain.
	 */
	private final CookieStore mCookieStore = new BasicCookieStore();
	/**
	 * At most three asynchronous requests run at once; any further requests wait in the executor's
	 * queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * status 为 HTTP 状态码，请求未得到应答时为 600/601/602。
	 */
	public interface ICallback {
		void onResponse(int status, String result);
	}

	/**
	 * 应答的状态码不是 2xx。
	 */
	public static class NetworkException extends Exception {
		public NetworkException(String message) {
			super(message);
		}
	}

	/**
	 * 新的客户端，用完即可关闭其连接管理器；cookie 与代理设置各客户端共用。
	 */
	public DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		client.setCookieStore(mCookieStore);
		// Installs the proxy route only when the fenlezo.server property is set; otherwise the
		// client is returned unchanged.
		return ServerSetting.apply(client);
	}

	public HttpResponse getResponse(DefaultHttpClient client, String url, HttpRequester requester) throws IOException {
		return execute(client, new HttpGet(url), requester);
	}

	/**
	 * 带上 requester 的请求头和 Cookie 发出请求；requester 要求时保留应答头。
	 */
	public HttpResponse execute(DefaultHttpClient client, HttpRequestBase request, HttpRequester requester)
			throws IOException {
		if (requester != null) {
			// Headers whose value is null are skipped rather than sent empty.
			for (Map.Entry<String, String> header : requester.getRequestHeaders().entrySet()) {
				if (header.getValue() != null) {
					request.addHeader(header.getKey(), header.getValue());
				}
			}
			if (!TextUtils.isEmpty(requester.getCookie())) {
				// Sent in addition to any cookies the shared store adds for this domain.
				request.addHeader("Cookie", requester.getCookie());
			}
		}
		HttpResponse response = client.execute(request);
		if (requester != null && requester.isSaveHeaders()) {
			requester.setResponseHeaders(response.getAllHeaders());
		}
		return response;
	}

	/**
	 * 用一个新客户端发出请求，读完应答体后关闭客户端。
	 */
	public HttpResponse send(HttpRequestBase request, HttpRequester requester) throws IOException {
		DefaultHttpClient client = getHttpClient();
		try {
			HttpResponse response = execute(client, request, requester);
			if (response.getEntity() != null) {
				// Reads the whole body into memory before the finally block shuts down the
				// connection manager, so getBody still works after send returns.
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static String getBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// Returns null when the response has no body. The body is decoded as UTF-8 unless the
		// response names another charset.
		return entity == null ? null : EntityUtils.toString(entity, CHARSET);
	}

	public static boolean isOk(HttpResponse response) {
		// Integer division keeps only the hundreds digit, e.g. 204/100 = 2 is OK, 301/100 = 3 is
		// not.
		return response.getStatusLine().getStatusCode() / 100 == 2;
	}

	public String getSync(String url) throws IOException, NetworkException {
		return getSync(url, null);
	}

	/**
	 * 2xx 时返回应答体，其他状态抛出 NetworkException。
	 */
	public String getSync(String url, HttpRequester requester) throws IOException, NetworkException {
		HttpResponse response = send(new HttpGet(url), requester);
		if (!isOk(response)) {
			throw new NetworkException(response.getStatusLine() + " " + url);
		}
		return getBody(response);
	}

	/**
	 * 2xx 时返回应答体，其他状态或请求失败时返回 null。
	 */
	public String postSync(String url, HttpRequester requester) {
		try {
			HttpResponse response = send(newPost(url, requester), requester);
			if (isOk(response)) {
				return getBody(response);
			}
			// Non-2xx is logged and ends in the shared null return below, the same as an I/O
			// failure.
			LogUtil.d(response.getStatusLine() + " " + url);
		} catch (IOException e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * extra 中的 HttpRequester 用于这次请求。
	 */
	public void get(String url, ICallback callback, Object... extra) {
		// Only the first HttpRequester among the extra arguments is used; other values are
		// ignored.
		sendAsync(url, false, getRequester(extra), callback);
	}

	public void post(String url, ICallback callback, Object... extra) {
		sendAsync(url, true, getRequester(extra), callback);
	}

	private HttpPost newPost(String url, HttpRequester requester) {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		if (requester != null && requester.getParams() != null) {
			for (Map.Entry<String, Object> param : requester.getParams().entrySet()) {
				Object value = param.getValue();
				// A null value is sent as an empty field, e.g. {a=null, b=1} becomes "a=&b=1" in
				// map order.
				fields.add(new BasicNameValuePair(param.getKey(), value == null ? "" : value.toString()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(fields, Charset.forName(CHARSET)));
		return post;
	}

	private static HttpRequester getRequester(Object[] extra) {
		if (extra != null) {
			for (Object o : extra) {
				if (o instanceof HttpRequester) {
					return (HttpRequester) o;
				}
			}
		}
		return null;
	}

	private void sendAsync(final String url, final boolean isPost, final HttpRequester requester,
			final ICallback callback) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 600 for any failure not caught below. This includes connection refusals
				// and, per the constant's note, connect timeouts.
				int status = STATUS_CONNECT_FAILED;
				String body = null;
				try {
					HttpRequestBase request = isPost ? newPost(url, requester) : new HttpGet(url);
					HttpResponse response = send(request, requester);
					status = response.getStatusLine().getStatusCode();
					body = getBody(response);
				} catch (UnknownHostException e) {
					status = STATUS_UNKNOWN_HOST;
				} catch (SocketTimeoutException e) {
					status = STATUS_TIMEOUT;
				} catch (Exception e) {
					LogUtil.e(e);
				}
				// Copied into final locals so the main-thread Runnable can capture them.
				final int finalStatus = status;
				final String finalBody = body;
				// With no callback the request is still sent, but its result is dropped.
				if (callback != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(finalStatus, finalBody);
						}
					});
				}
			}
		});
	}
}

/*
 * Runs a PageListRequest against a local HTTP server whose address is written into the
 * server-setting system property. The handler records each request's Host, URI and Cookie in
 * mSeen, and the listener records each callback in mEvents. The request loads page 1 and then
 * calls nextPage; the server answers 500 when the URI contains page=2. Callbacks arrive through
 * the main looper, which waitFor pumps. The assertions show the request reaching the local server
 * while its Host header and absolute URI still name the configured deal-list address, with the
 * saved session cookie reduced to sid=abc.
 */
package com.fenlezo.android.tuan800.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlezo.android.framework.auth.SessionCookie;
import com.fenlezo.android.framework.net.ServerSetting;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageListRequestTest {
	/** The setting the build gives every test (a closed local port), put back after each test. */
	private final String mSetting = System.getProperty(ServerSetting.PROPERTY);
	private HttpServer mServer;
	/**
	 * Written by the server's handler thread; the test reads it after waitFor returns.
	 */
	private final List<String> mSeen = new ArrayList<String>();
	/**
	 * Filled by listener callbacks; waitFor watches its size.
	 */
	private final List<String> mEvents = new ArrayList<String>();

	@After
	public void stopServer() {
		// Restores the property first so that later tests in the same JVM see the build's setting.
		System.setProperty(ServerSetting.PROPERTY, mSetting);
		mServer.stop(0);
	}

	/** A page list loads from the server the setting names; page 2 answers 500 and reaches onError. */
	@Test
	public void pagesComeFromTheSettingServerToTheMainThread() throws Exception {
		Screens.freshStart();
		// Port 0 lets the OS choose a free port, which is read back when the property is set.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String uri = ex.getRequestURI().toString();
				mSeen.add(ex.getRequestHeaders().getFirst("Host") + " " + uri + " " + ex.getRequestHeaders().getFirst("Cookie"));
				byte[] body = "d1,d2".getBytes("UTF-8");
				// Every page gets the same body and only the status differs, so page 2 fails on
				// status, not on parsing.
				ex.sendResponseHeaders(uri.contains("page=2") ? 500 : 200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		mServer.start();
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + mServer.getAddress().getPort());
		SessionCookie cookie = new SessionCookie();
		cookie.setCookieName("sid");
		// The value carries cookie attributes after a semicolon; the expected header is sid=abc,
		// so only the part before the first ';' is sent.
		cookie.setCookieValue("abc; Domain=fenlezo.com; Path=/");
		cookie.setDomain("fenlezo.com");
		CookieTable.getInstance().saveCookie(cookie);

		PageListRequest<String> request = new PageListRequest<String>() {
			@Override
			protected BeanWraper<String> parseData(String data) {
				BeanWraper<String> wraper = new BeanWraper<String>();
				// Splits the body on commas into [d1, d2]; hasNext true lets nextPage ask for page
				// 2.
				wraper.currentBeans = Arrays.asList(data.split(","));
				wraper.hasNext = true;
				return wraper;
			}
		};
		request.setPageResponseListener(new PageListResponse<String>() {
			@Override
			public boolean onStartRequest(int page) {
				return true;
			}

			@Override
			public void onPageResponse(BeanWraper<String> wraper, int page) {
				// Checks that the page is delivered on the main looper's thread.
				assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
				mEvents.add(page + " " + wraper.allBeans);
			}

			@Override
			public void onError(String message, Throwable throwable, int page) {
				mEvents.add("error " + page);
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("q", "火锅");
		// The request encodes the query value and appends page and pageset, as the first entry of
		// mSeen shows.
		request.setBaseUrl(NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_LIST_URL, params));
		request.setCookieEnable(true);
		request.loadPage(1);
		waitFor(1);
		request.nextPage();
		waitFor(2);

		assertEquals("203.0.113.10 http://203.0.113.10/v4/deals?q=%E7%81%AB%E9%94%85&page=1&pageset=15 sid=abc",
				mSeen.get(0));
		// After page 1, allBeans holds [d1, d2], and the failed next page reaches onError with
		// page number 1.
		assertEquals("[1 [d1, d2], error 1]", mEvents.toString());
	}

	/**
	 * Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s, stopping once count
	 * events are recorded; the assertion fails the test on timeout.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 500 && mEvents.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(mEvents.size() >= count);
	}
}

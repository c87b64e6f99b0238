/*
 * Tests how DataRequest loads a URL against a local HttpServer: serve starts the server and points
 * ServerSetting.PROPERTY at its port, so requests for the example host reach it. waitFor runs the
 * main looper until the consumer has heard the expected number of answers. The first test checks
 * revalidation through HttpExpiresCache, and the second checks that two concurrent loads of one
 * URL both receive its failure. Each test records what the server saw in mSince and what consumers
 * got in mGot, and stopServer restores the property afterwards.
 */
package com.fenlezo.android.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlezo.android.framework.net.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpGetProducerTest {
	/** The setting the build gives every test (a closed local port), put back after each test. */
	private final String mSetting = System.getProperty(ServerSetting.PROPERTY);
	/**
	 * Set by serve, which each test here calls before submitting its requests.
	 */
	private HttpServer mServer;
	/**
	 * The If-Modified-Since header of each request in arrival order, null when the request had
	 * none; it is appended on the server's thread.
	 */
	private final List<String> mSince = new ArrayList<String>();
	/**
	 * What the consumers received, either the data or "error", appended on the main thread;
	 * waitFor polls its size.
	 */
	private final List<String> mGot = new ArrayList<String>();

	@After
	public void stopServer() {
		System.setProperty(ServerSetting.PROPERTY, mSetting);
		mServer.stop(0);
	}

	/** The second, expired load sends If-Modified-Since; its 304 gives the consumer the cached body. */
	@Test
	public void notModifiedAnswerDeliversTheCachedBody() throws Exception {
		serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
				mSince.add(since);
				ex.getResponseHeaders().add("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
				byte[] body = "deals".getBytes("UTF-8");
				// Without If-Modified-Since the handler answers 200 with the body; with it, the
				// handler answers 304 with length -1, which for HttpServer means no body is sent.
				ex.sendResponseHeaders(since == null ? 200 : 304, since == null ? body.length : -1);
				if (since == null) {
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		});

		HttpExpiresCache cache = new HttpExpiresCache();
		// An expiry of 0 makes the cached answer stale at once, so renew goes back to the server
		// instead of answering from the cache.
		cache.setExpire(0);
		IConsumer<String> consumer = new IConsumer<String>() {
			@Override
			public void onDataResponse(String data) {
				// Consumer callbacks must arrive on the main thread, not on the thread that did
				// the loading.
				assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
				mGot.add(data);
			}

			@Override
			public void onDataError(String message, Throwable throwable) {
				mGot.add("error");
			}
		};
		DataRequest request = DataRequest.create().setParams("http://deals.example/v4/deals?page=1")
				.setCacheDecision(cache).setConsumer(consumer);
		request.submit();
		// Waits for the first answer so that the cache holds the body and its Last-Modified before
		// renew runs.
		waitFor(1);
		request.renew();
		waitFor(2);

		// The first request carried no validator, and the second carried the Last-Modified value
		// of the first answer.
		assertEquals("[null, Mon, 01 Jan 2024 00:00:00 GMT]", mSince.toString());
		// The 304 answer still delivers "deals", which can only have come from the cached first
		// body.
		assertEquals("[deals, deals]", mGot.toString());
	}

	/** Two loads of one URL share its running request; when it fails, both hear of it. */
	@Test
	public void failedLoadReachesEveryConsumerWaitingOnIt() throws Exception {
		serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					// The delay keeps the first request running while the second is submitted, so
					// the second joins it instead of starting its own.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});

		IConsumer<String> consumer = new IConsumer<String>() {
			@Override
			public void onDataResponse(String data) {
				mGot.add(data);
			}

			@Override
			public void onDataError(String message, Throwable throwable) {
				mGot.add("error");
			}
		};
		DataRequest.create().setParams("http://deals.example/v4/deals?page=2").setConsumer(consumer).submit();
		DataRequest.create().setParams("http://deals.example/v4/deals?page=2").setConsumer(consumer).submit();
		// Both submissions share one consumer, so two entries show that each waiting load was told
		// of the failure.
		waitFor(2);

		assertEquals("[error, error]", mGot.toString());
	}

	/** Starts a local server that answers every request with handler, and points the app at it. */
	private void serve(HttpHandler handler) throws java.io.IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", handler);
		mServer.start();
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + mServer.getAddress().getPort());
	}

	private void waitFor(int count) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s, idling the main looper each round so that posted
		// callbacks run.
		for (int i = 0; i < 500 && mGot.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Uses >= so extra callbacks don't fail here; the caller asserts the exact contents.
		assertTrue(mGot.size() >= count);
	}
}

/*
 * Tests NetworkService against a local HttpServer that echoes back the Host header, path and
 * Cookie header it received, with the service pointed at it through ServerSetting.PROPERTY. The
 * first test shows that requests for any host name reach the server with their Host kept. It also
 * shows that a cookie set by one host returns only to that host, unless an HttpRequester supplies
 * its own cookie. The second test checks the status and thread of asynchronous callbacks, the
 * exception a 404 causes in getSync, and what sync and async calls give when nothing listens on
 * the port.
 */
package com.fenlezo.android.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
	/** The setting the build gives every test (a closed local port), put back after each test. */
	private final String mSetting = System.getProperty(ServerSetting.PROPERTY);
	private HttpServer mServer;
	/**
	 * One service serves every request in a test, so its cookie store carries the cookie from
	 * /login over to /me.
	 */
	private final NetworkService mService = new NetworkService();

	/** Answers "host path cookie"; /login sets a cookie, /missing is 404, /broken is 500. */
	@Before
	public void startServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					String path = ex.getRequestURI().getPath();
					if (path.equals("/login")) {
						ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
					}
					String cookie = ex.getRequestHeaders().getFirst("Cookie");
					// The Host header shows which host name the client addressed, even though the
					// connection goes to 127.0.0.1.
					byte[] body = (ex.getRequestHeaders().getFirst("Host") + " " + path + " " + cookie).getBytes("UTF-8");
					int status = path.equals("/missing") ? 404 : path.equals("/broken") ? 500 : 200;
					ex.sendResponseHeaders(status, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		mServer.start();
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + mServer.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.setProperty(ServerSetting.PROPERTY, mSetting);
		mServer.stop(0);
	}

	@Test
	public void settingRedirectsAndCookiesAreKeptPerDomain() throws Exception {
		assertEquals("shop.example /login null", mService.getSync("http://shop.example/login"));
		// The cookie from the /login answer comes back on the next request to the same host.
		assertEquals("shop.example /me sid=42", mService.getSync("http://shop.example/me"));
		// A different host gets no cookie.
		assertEquals("other.example /me null", mService.getSync("http://other.example/me"));

		HttpRequester requester = new HttpRequester();
		requester.setCookie("token=7");
		// The requester's cookie is sent for this host.
		assertEquals("other.example /me token=7", mService.getSync("http://other.example/me", requester));
	}

	@Test
	public void answersAndFailuresReachTheCallbackOnTheMainThread() throws Exception {
		final Object[] got = new Object[3];
		NetworkService.ICallback callback = new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				got[0] = status;
				got[1] = result;
				// Records whether the callback ran on the main thread.
				got[2] = Thread.currentThread() == Looper.getMainLooper().getThread();
			}
		};
		// post hands the 500 to the callback with its status rather than treating it as an error.
		mService.post("http://shop.example/broken", callback);
		waitFor(got);
		assertEquals(500, got[0]);
		assertEquals(true, got[2]);

		try {
			// getSync throws NetworkException for the 404.
			mService.getSync("http://shop.example/missing");
			fail();
		} catch (NetworkService.NetworkException expected) {
		}

		// Binds a free port, notes it and closes it, leaving a port that refuses connections.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + closed.getLocalPort());
		closed.close();
		// postSync gives null when the connection fails.
		assertNull(mService.postSync("http://shop.example/me", new HttpRequester()));
		// Cleared so that waitFor waits for the new callback.
		got[0] = null;
		mService.get("http://shop.example/me", callback);
		waitFor(got);
		// A connection failure reaches the callback as status 600 with a null result.
		assertEquals(600, got[0]);
		assertNull(got[1]);
	}

	private static void waitFor(Object[] got) throws InterruptedException {
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(got[0] != null);
	}
}

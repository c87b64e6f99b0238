/*
 * Runs LocatedTask.locating against a local HTTP server that answers like the geocoding service.
 * The app's server address comes from the fenlezo.server system property, which startServer points
 * at that server and stopServer restores. The Recorder listener captures the location and the
 * geocoded address. Each test polls the main looper until the callback it waits for arrives or the
 * producer's timeout plus five seconds passes. One test supplies a last known network fix and
 * checks the request path and the parsed address; the other supplies none and checks that no
 * request is made.
 */
package com.fenlezo.android.tuan800.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenlezo.android.framework.data.LocationProducer;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LocatedTaskTest {

	/** The geocoding service's answer for a point in Beijing. */
	private static final String ANSWER = "{\"status\":\"OK\",\"results\":[{\"formatted_address\":"
			+ "\"北京市东城区王府井大街\",\"address_components\":[{\"long_name\":\"王府井大街\",\"types\":"
			+ "[\"route\"]},{\"long_name\":\"北京\",\"types\":[\"locality\",\"political\"]}]}]}";

	/** The setting the build gives every test (a closed local port), put back after each test. */
	private final String mSetting = System.getProperty("fenlezo.server");
	private HttpServer mServer;
	/**
	 * Volatile because the server's handler writes it on its own thread while the test thread
	 * reads it.
	 */
	private volatile String mRequest;

	/**
	 * Its fields are volatile so the polling loop sees writes made on any thread.
	 */
	private static class Recorder extends OnLocatedListener {
		volatile boolean located;
		volatile Location location;
		volatile MAddress address;

		@Override
		protected void onLocated(Location location) {
			this.location = location;
			located = true;
		}

		@Override
		protected void onGeocoded(MAddress address) {
			this.address = address;
		}
	}

	@Before
	public void startServer() throws Exception {
		Screens.freshStart();
		// Port 0 lets the system pick a free port, read back below to build the property value.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Host header plus path and query are kept so the test can check which address the
				// app called; it stays null when no request comes.
				mRequest = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
				byte[] body = ANSWER.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
		// Set only after start, once the chosen port is known.
		System.setProperty("fenlezo.server", "127.0.0.1:" + mServer.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.setProperty("fenlezo.server", mSetting);
		mServer.stop(0);
	}

	@Test
	public void aSetPositionReachesTheListenerAsTheLocatedCity() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix is registered as the network provider's last known location; no live update is
		// simulated.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		Recorder listener = new Recorder();
		LocatedTask.locating(listener);
		// Each round idles the main looper so posted callbacks run, then sleeps 20 ms to give the
		// background request time; the deadline is the producer's timeout plus 5000 ms.
		for (long end = System.currentTimeMillis() + LocationProducer.TIMEOUT + 5000; listener.address == null
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals(39.915, listener.location.getLatitude(), 1e-9);
		assertEquals(116.404, listener.location.getLongitude(), 1e-9);
		// The latitude and longitude appear in the query in the order and precision set on the
		// fix.
		assertTrue(mRequest, mRequest.contains("/maps/api/geocode/json?latlng=39.915,116.404"));
		assertEquals("北京", listener.address.locality);
		assertEquals("北京市东城区王府井大街", listener.address.formattedAddress);
	}

	@Test
	public void noPositionReachesTheNotLocatedBranch() throws Exception {
		Recorder listener = new Recorder();
		LocatedTask.locating(listener);
		// With no fix set, the loop waits on located rather than on address, since no address is
		// expected.
		for (long end = System.currentTimeMillis() + LocationProducer.TIMEOUT + 5000; !listener.located
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertTrue(listener.located);
		assertNull(listener.location);
		assertNull(listener.address);
		// mRequest still null shows the geocoding server was never called.
		assertNull(mRequest);
	}
}

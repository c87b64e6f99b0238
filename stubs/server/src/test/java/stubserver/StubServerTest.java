/*
 * Test of the stand-in server (stubs/server): reached as the app reaches it, as an HTTP proxy.
 */
package stubserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {
	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StubServer.start(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String get(String url) throws Exception {
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", mServer.getPort()));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void bannersDependOnTheCitySent() throws Exception {
		String banner = "http://203.0.113.10/api/checkconfig/v3/banner?mode=1&platform=android&imgModel=webp&cityid=";
		String beijing = get(banner + "1");
		String shanghai = get(banner + "2");
		// deal banners only for deals on sale in the city (106 has ended); Guangzhou's own banner not in
		// Beijing; the all-city banner in both
		assertTrue(beijing.contains("\"data\":\"102\""));
		assertFalse(beijing.contains("\"data\":\"106\"") || beijing.contains("\"data\":\"202\"") || beijing.contains("limited-time"));
		assertTrue(shanghai.contains("\"data\":\"202\""));
		assertFalse(shanghai.contains("\"data\":\"102\""));
		assertTrue(beijing.contains("newuser") && shanghai.contains("newuser"));
	}
}

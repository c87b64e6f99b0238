/*
 * Stand-in server (stubs/server): the push endpoints of the app's servers: PUSH_URL, polled by
 * tuan800.push.PushPolling, and the XMPP push of framework.rpush.PushService: its account
 * registration (REGISTER_URL of config.xml) and a minimal XMPP server on 127.0.0.1 (stream,
 * SASL PLAIN against the registered accounts, resource binding and session, chat messages to the
 * client; no TLS, roster or presence). What it sends is asked of the server's own host XMPP.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Push {
	/** The host of REGISTER_URL (config.xml data-xmpp). */
	static final String REGISTER = "api.example";
	/** The XMPP server's name (its service name, answered to the registration) and the server's own host to send through it. */
	static final String XMPP = "xmpp.dealsite.example";
	private final StubServer mServer;
	/** XMPP accounts by device id: {username, password}. */
	private final Map<String, String[]> mAccounts = new ConcurrentHashMap<String, String[]>();
	/** The streams of the users logged in (resource bound), by username. */
	private final Map<String, Writer> mOnline = new ConcurrentHashMap<String, Writer>();
	private ServerSocketChannel mXmpp;

	private Push(StubServer server) {
		mServer = server;
	}

	static void register(StubServer s) {
		Push push = new Push(s);
		s.route(StubServer.BASE, "/pushv3/public", push::messages);
		s.route(REGISTER, "/push/xmpp", push::registerAccount);
		s.route(XMPP, "/send", push::send);
	}

	/**
	 * GET PUSH_URL?product&platform&imei&channelid&cityid: {topics:[PUSH]}, today's messages of the
	 * city: a "deal" message for each deal that began today, and a "topic" message for each topic
	 * banner of the city, with its items.
	 */
	private Object messages(StubServer.Req r) {
		int city = r.cityId();
		String today = StubServer.day(0, "yyyy-MM-dd") + " 10:00:00";
		List<Object> topics = new ArrayList<Object>();
		for (Map<String, String> deal : mServer.dealsOnSale(city)) {
			if (StubServer.num(deal, "began") == 0) {
				topics.add(Json.obj("id", "d" + deal.get("id"), "type", "deal", "title", "今日新团",
						"message", mServer.row("shops", deal.get("shopId")).get("name") + "：" + deal.get("title"),
						"data", deal.get("id"), "imgurl", StubServer.img(deal, 120, 90), "datetime", today));
			}
		}
		for (Map<String, String> b : mServer.table("banners")) {
			if ("topic".equals(b.get("type")) && StubServer.inCity(b, city)) {
				topics.add(Json.obj("id", "t" + b.get("id"), "type", "topic", "title", b.get("title"), "message", b.get("title"),
						"data", Deals.topicItems(mServer, b.get("id")), "imgurl", StubServer.img(b, 320, 160), "datetime", today));
			}
		}
		return Json.obj("topics", topics);
	}

	/**
	 * GET REGISTER_URL product&mac&deviceid&platform&md5: {status:0, data:{username, password, host,
	 * port}}, the device's XMPP account (made at its first registration) and where the XMPP server
	 * listens; status 1 without a device id.
	 */
	private synchronized Object registerAccount(StubServer.Req r) throws IOException {
		String device = r.p("deviceid").trim();
		if (device.isEmpty()) {
			return Json.obj("status", 1, "message", "no deviceid");
		}
		String[] account = mAccounts.computeIfAbsent(device,
				d -> new String[] { (r.p("product") + "_" + d).toLowerCase(), Long.toHexString(new Random().nextLong()) });
		if (mXmpp == null) {
			mXmpp = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
			mServer.mExecutor.execute(() -> {
				try {
					while (true) {
						SocketChannel client = mXmpp.accept();
						mServer.mExecutor.execute(() -> stream(client));
					}
				} catch (IOException e) {
					// closed: the server stopped
				}
			});
		}
		return Json.obj("status", 0, "data", Json.obj("username", account[0], "password", account[1], "host", XMPP,
				"port", ((InetSocketAddress) mXmpp.getLocalAddress()).getPort()));
	}

	/** GET http://XMPP/send?to=<username>&body=<text>: the text as a chat message to the user; sent false when not logged in. */
	private Object send(StubServer.Req r) throws IOException {
		Writer out = mOnline.get(r.p("to"));
		if (out != null) {
			write(out, "<message from='push@" + XMPP + "' to='" + r.p("to") + "@" + XMPP + "' type='chat'><body>"
					+ r.p("body").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</body></message>");
		}
		return Json.obj("sent", out != null);
	}

	/** One client's XMPP stream, read element by element. */
	private void stream(SocketChannel client) {
		String user = null;
		Writer out = null;
		try (Reader in = new InputStreamReader(client.socket().getInputStream(), StandardCharsets.UTF_8)) {
			out = new OutputStreamWriter(client.socket().getOutputStream(), StandardCharsets.UTF_8);
			StringBuilder buf = new StringBuilder();
			char[] chunk = new char[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.append(chunk, 0, n);
				for (String el; (el = next(buf)) != null;) {
					if (el.startsWith("</stream:stream")) {
						return;
					} else if (el.startsWith("<stream:stream")) {
						write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
								+ " id='" + Long.toHexString(System.nanoTime()) + "' from='" + XMPP + "' version='1.0'><stream:features>"
								+ (user == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
										: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
								+ "</stream:features>");
					} else if (el.startsWith("<auth")) {
						// PLAIN: authzid NUL username NUL password
						String[] plain = new String(Base64.getDecoder().decode(find(el, ">([^<]*)<")), StandardCharsets.UTF_8).split("\0", -1);
						String[] account = null;
						for (String[] a : mAccounts.values()) {
							account = plain.length == 3 && a[0].equals(plain[1]) && a[1].equals(plain[2]) ? a : account;
						}
						user = account == null ? null : account[0];
						write(out, user != null ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
								: "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
					} else if (el.startsWith("<iq")) {
						String id = find(el, "\\sid=[\"']([^\"']*)");
						if (user != null && el.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
							write(out, "<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + user + "@" + XMPP
									+ "/" + find(el, "<resource>([^<]*)") + "</jid></bind></iq>");
							mOnline.put(user, out);
						} else {
							write(out, "<iq type='result' id='" + id + "'/>");
						}
					}
				}
			}
		} catch (IOException e) {
			// the client went away, or the server stopped
		} finally {
			if (user != null) {
				mOnline.remove(user, out);
			}
		}
	}

	/** Takes the next whole element (or stream tag) from the front of buf; null while it is incomplete. */
	private static String next(StringBuilder buf) {
		int start = buf.indexOf("<"), close = buf.indexOf(">", Math.max(start, 0));
		if (start < 0 || close < 0) {
			return null;
		}
		String tag = buf.substring(start, close + 1);
		int end = close + 1;
		if (!tag.startsWith("<?") && !tag.startsWith("</") && !tag.startsWith("<stream:stream") && !tag.endsWith("/>")) {
			String name = tag.substring(1).split("[\\s/>]")[0];
			int endTag = buf.indexOf("</" + name + ">", close);
			if (endTag < 0) {
				return null;
			}
			end = endTag + name.length() + 3;
		}
		String element = buf.substring(start, end);
		buf.delete(0, end);
		return element;
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : "";
	}

	private static void write(Writer out, String xml) throws IOException {
		synchronized (out) {
			out.write(xml);
			out.flush();
		}
	}
}

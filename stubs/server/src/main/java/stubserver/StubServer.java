/*
 * Stand-in server (stubs/server): replaces the app's HTTP JSON servers (deal API, passport,
 * client control, messages, coupons, analytics of config.xml, images), which can't be had here.
 * The app uses it as an HTTP proxy (system property fenlezo.server=127.0.0.1:<port>): every request
 * keeps its absolute URL, and routes go by host and path, as TestNetConfig writes them.
 * Answers are computed from the data files in stubs/server/data and the in-memory state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	/** Hosts of TestNetConfig (and config.xml), and the server's own hosts for images, geocoding and downloads. */
	static final String BASE = "203.0.113.10";
	static final String PASSPORT = "passport.dealsite.example";
	static final String M_API = "m.api.dealsite.example";
	static final String IMG = "img.dealsite.example";
	static final String GEO = "maps.google.com";
	static final String DOWNLOAD = "download.dealsite.example";
	/** The three cookie domains the app reads its session cookies from (AppConfig). */
	static final String[][] COOKIES = { { "session", "fenlezo.com" }, { "ppinf", "deals.example" },
			{ "zsession", "zhe800.com" } };

	/** An endpoint answers a Map or List (200, JSON) or a Reply. */
	interface Endpoint {
		Object answer(Req r) throws Exception;
	}

	static class Route {
		final String host;
		final Pattern path;
		final Endpoint endpoint;

		Route(String host, String path, Endpoint endpoint) {
			this.host = host;
			this.path = Pattern.compile(path);
			this.endpoint = endpoint;
		}
	}

	/** One request: host[:port], decoded path, query and form parameters, cookies, path groups. */
	static class Req {
		String method, host, path, url, body = "";
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> cookies = new HashMap<String, String>();
		Matcher groups;

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int cityId() {
			return i("cityid", i("cityId", 0));
		}
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;
		final List<String> cookies = new ArrayList<String>();
		/** Other headers, such as a redirect's Location. */
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, Object o) {
			return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer mServer;
	final ExecutorService mExecutor;
	private final List<Route> mRoutes = new ArrayList<Route>();
	/** Data tables by file name (cities, deals, ...), rows as column -> value. */
	final Map<String, List<Map<String, String>>> mTables = new HashMap<String, List<Map<String, String>>>();
	final Map<String, String> mConfig = new HashMap<String, String>();
	/** Users by phone number; sessions token -> user id; read messages "user:message". */
	final Map<String, Map<String, String>> mUsers = new ConcurrentHashMap<String, Map<String, String>>();
	final Map<String, String> mSessions = new ConcurrentHashMap<String, String>();
	final Set<String> mReadMessages = Collections.synchronizedSet(new HashSet<String>());
	/** Favourite deal ids and followed shop ids of each user id, in the order added (favorites.tsv, follows.tsv seed them). */
	final Map<String, Set<String>> mFavorites = new ConcurrentHashMap<String, Set<String>>();
	final Map<String, Set<String>> mFollows = new ConcurrentHashMap<String, Set<String>>();
	/** Analytics uploads as "METHOD url body". */
	final List<String> mAnalytics = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> mImages = new ConcurrentHashMap<String, byte[]>();

	private StubServer(int port, File dataDir) throws IOException {
		loadData(dataDir);
		routes();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) with the data of stubs/server/data. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port, new File(System.getProperty("stubserver.data", "stubs/server/data")));
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
		System.out.println("stub server on 127.0.0.1:" + server.getPort());
	}

	/** Adds an endpoint; the classes that serve one group of jobs register theirs here. */
	void route(String host, String path, Endpoint endpoint) {
		mRoutes.add(new Route(host, path, endpoint));
	}

	private void routes() {
		mRoutes.add(new Route(PASSPORT, "/m/sessions", this::session));
		mRoutes.add(new Route(BASE, "/v3/tag_attributes", r -> filterOptions()));
		mRoutes.add(new Route(M_API, "/tuan800/clientcontrol/android/1/client.json", r -> clientControl()));
		mRoutes.add(new Route(BASE, "/api/checkconfig/v3(?:/(\\w+))?/?", this::composite));
		mRoutes.add(new Route(BASE, "/tuan800/api/v3/Tuan800StartBanner/", r -> Json.obj("objects", actions(r, "start"))));
		mRoutes.add(new Route(BASE, "/tuan800/api/v3/Tuan800ActiveBanner/", this::hotActions));
		mRoutes.add(new Route(BASE, "/tuan800/api/v3/tuangousitev2/", this::sites));
		mRoutes.add(new Route(BASE, "/tuan800/api/v3/message/", this::messages));
		mRoutes.add(new Route(BASE, "/coupons-api/get-coupons-by-user_v2.json", this::userCoupons));
		mRoutes.add(new Route(GEO, "/maps/api/geocode/json", this::reverseGeocode));
		mRoutes.add(new Route(DOWNLOAD, "/.*", this::download));
		mRoutes.add(new Route(IMG, "/(\\d{1,3})x(\\d{1,3})/([0-9a-fA-F]{6})\\.png", this::image));
		mRoutes.add(new Route(BASE, "/analytics/(info|log)", r -> {
			mAnalytics.add(r.method + " " + r.url + " " + r.body);
			return Json.obj("status", 0);
		}));
		Push.register(this);
		Deals.register(this);
		Accounts.register(this);
		Points.register(this);
		Lists.register(this);
		Orders.register(this);
		Legacy.register(this);
		Shares.register(this);
	}

	// ---- HTTP plumbing -------------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = request(ex);
			reply = null;
			for (Route route : mRoutes) {
				Matcher m = route.path.matcher(r.path);
				if (route.host.equals(r.host) && m.matches()) {
					r.groups = m;
					Object o = route.endpoint.answer(r);
					reply = o instanceof Reply ? (Reply) o : Reply.json(200, o);
					break;
				}
			}
			if (reply == null) {
				System.err.println("stub server: not served " + r.method + " " + r.url);
				reply = Reply.json(404, Json.obj("message", "not served: " + r.url));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, Json.obj("message", String.valueOf(e)));
		}
		ex.getResponseHeaders().add("Content-Type", reply.type);
		for (String c : reply.cookies) {
			ex.getResponseHeaders().add("Set-Cookie", c);
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			ex.getResponseBody().write(reply.body);
		}
		ex.close();
	}

	/** The URL is absolute when the app uses the server as its proxy; else the Host header names the host. */
	private static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		URI u = ex.getRequestURI();
		r.method = ex.getRequestMethod();
		String host = u.getHost() != null ? u.getHost() + (u.getPort() > 0 && u.getPort() != 80 ? ":" + u.getPort() : "")
				: String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		r.host = host.endsWith(":80") ? host.substring(0, host.length() - 3) : host;
		r.path = u.getPath() == null ? "/" : u.getPath();
		r.url = "http://" + r.host + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
		parseParams(u.getRawQuery(), r.params);
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			r.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseParams(r.body, r.params);
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		for (String line : cookies == null ? Collections.<String>emptyList() : cookies) {
			for (String kv : line.split(";")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					r.cookies.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
				}
			}
		}
		return r;
	}

	/** Splits a=b&c=d (empty pieces and empty values allowed), URL-decoding names and values. */
	static void parseParams(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			into.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	// ---- data ----------------------------------------------------------------------------------

	/** Each *.tsv file: '#' comment lines, a header line of column names, then tab-separated rows. */
	private void loadData(File dir) throws IOException {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".tsv"));
		if (files == null) {
			throw new IOException("no data directory " + dir.getAbsolutePath());
		}
		for (File f : files) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			String[] header = null;
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith("#") || line.trim().isEmpty()) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				if (header == null) {
					header = cells;
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i], i < cells.length ? cells[i] : "");
				}
				rows.add(row);
			}
			mTables.put(f.getName().substring(0, f.getName().length() - 4), rows);
		}
		for (Map<String, String> row : table("config")) {
			mConfig.put(row.get("key"), row.get("value"));
		}
		for (Map<String, String> user : table("users")) {
			mUsers.put(user.get("phone"), new ConcurrentHashMap<String, String>(user));
		}
		for (Map<String, String> f : table("favorites")) {
			ids(mFavorites, f.get("userId")).add(f.get("dealId"));
		}
		for (Map<String, String> f : table("follows")) {
			ids(mFollows, f.get("userId")).add(f.get("shopId"));
		}
	}

	/** The ids a user keeps in mFavorites or mFollows, an empty set at first. */
	static Set<String> ids(Map<String, Set<String>> byUser, String user) {
		return byUser.computeIfAbsent(user, u -> Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = mTables.get(name);
		return rows == null ? Collections.<Map<String, String>>emptyList() : rows;
	}

	Map<String, String> row(String table, String id) {
		for (Map<String, String> row : table(table)) {
			if (row.get("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	static int num(Map<String, String> row, String key) {
		try {
			return Integer.parseInt(row.get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double dbl(Map<String, String> row, String key) {
		try {
			return Double.parseDouble(row.get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A date the given number of days from today, in the given format. */
	static String day(int offset, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	/** The placeholder image of a row: a solid rectangle in the row's colour, served by the server itself. */
	static String img(Map<String, String> row, int w, int h) {
		return "http://" + IMG + "/" + w + "x" + h + "/" + row.get("colour") + ".png";
	}

	/** The city of a deal is the city of its shop. */
	String dealCity(Map<String, String> deal) {
		Map<String, String> shop = row("shops", deal.get("shopId"));
		return shop == null ? "" : shop.get("cityId");
	}

	/** Deals on sale (begun, not ended) in a city; city 0: in every city. */
	List<Map<String, String>> dealsOnSale(int city) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> deal : table("deals")) {
			if (num(deal, "began") >= 0 && num(deal, "left") >= 0 && (city == 0 || dealCity(deal).equals(String.valueOf(city)))) {
				list.add(deal);
			}
		}
		return list;
	}

	/** A row belongs to a city when its cityId is that city or 0 (every city). */
	static boolean inCity(Map<String, String> row, int city) {
		return num(row, "cityId") == 0 || num(row, "cityId") == city;
	}

	/** The user a request is made for: a session cookie, else the user id parameter. */
	String userId(Req r) {
		for (String[] c : COOKIES) {
			String token = r.cookies.get(c[0]);
			if (token != null && mSessions.containsKey(token)) {
				return mSessions.get(token);
			}
		}
		return r.p("user_id").isEmpty() ? r.p("userid") : r.p("user_id");
	}

	/** One page of a list, pages counted from 1 (page/pageset) or from 0 (offset/limit). */
	static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) {
			return all;
		}
		int from = Math.max(0, page) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/** One page (page/pageset, from 1; all without pageset) of a list under key, with _metadata:{totalPages, links:{next}}. */
	static Map<String, Object> page(Req r, String key, List<?> all) {
		int page = r.i("page", 1), size = r.i("pageset", 0);
		boolean more = size > 0 && page * size < all.size();
		return Json.obj(key, page(all, page - 1, size), "_metadata", Json.obj(
				"totalPages", size > 0 ? (all.size() + size - 1) / size : 1,
				"links", more ? Json.obj("next", r.url.replaceAll("([?&]page=)\\d+", "$1" + (page + 1))) : Json.obj()));
	}

	/** A deal is in a category when its category or that category's parent is among the ids. */
	boolean inCategories(Map<String, String> deal, List<String> ids) {
		Map<String, String> cat = row("categories", deal.get("tagId"));
		return ids.contains(deal.get("tagId")) || cat != null && ids.contains(cat.get("parentId"));
	}

	// ---- passport ------------------------------------------------------------------------------

	/**
	 * Login (phone_number + password, or the user's current mobile_access_token), and logout with
	 * _method=DELETE. Login answers the user and sets the session cookie on each domain the app reads.
	 */
	Object session(Req r) {
		if ("DELETE".equalsIgnoreCase(r.p("_method")) || "DELETE".equals(r.method)) {
			for (String[] c : COOKIES) {
				String token = r.cookies.get(c[0]);
				if (token != null) {
					mSessions.remove(token);
				}
			}
			return Json.obj("message", "已退出登录");
		}
		Map<String, String> user = mUsers.get(r.p("phone_number"));
		if (user == null) {
			return Reply.json(401, Json.obj("message", "该手机号尚未注册"));
		}
		String token = r.p("mobile_access_token");
		if (!user.get("password").equals(r.p("password")) && !(user.get("id").equals(mSessions.get(token)))) {
			return Reply.json(401, Json.obj("message", "密码错误"));
		}
		token = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(token, user.get("id"));
		Reply reply = Reply.json(200, Json.obj("id", num(user, "id"), "phone_number", user.get("phone"), "access_token", token,
				"active_status", 1, "invite_code", user.get("inviteCode")));
		for (String[] c : COOKIES) {
			reply.cookies.add(c[0] + "=" + token + "; Domain=" + c[1] + "; Path=/");
		}
		return reply;
	}

	// ---- launch: filter options, client control ------------------------------------------------

	private Object filterOptions() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> o : table("filter_options")) {
			list.add(Json.obj("id", num(o, "id"), "tagId", num(o, "tagId"), "name", o.get("name"), "labelName", o.get("labelName")));
		}
		return list;
	}

	private Object clientControl() {
		List<String> schemes = new ArrayList<String>();
		for (String s : mConfig.get("client.appSchemes").split(",")) {
			schemes.add(s.trim());
		}
		return Collections.singletonList(Json.obj("siteName", mConfig.get("client.siteName"),
				"siteVersionLine", Integer.parseInt(mConfig.get("client.siteVersionLine")),
				"downloadAppControl", Integer.parseInt(mConfig.get("client.downloadAppControl")),
				"appDownloadUrl", mConfig.get("client.appDownloadUrl"), "selfDownloadUrl", mConfig.get("client.selfDownloadUrl"),
				"scripts", mConfig.get("client.scripts"),
				"enableLocalAppControl", Boolean.parseBoolean(mConfig.get("client.enableLocalAppControl")), "appSchemes", schemes));
	}

	// ---- home: composite, banners, update ------------------------------------------------------

	/** The whole composite of a city (no key), or one section of it (/banner, /search, /tips, /soft, ...). */
	private Object composite(Req r) {
		int city = r.cityId();
		Map<String, Object> all = Json.obj("recommend", Boolean.parseBoolean(mConfig.get("recommend")),
				"search_order_rule", mConfig.get("search_order_rule"), "search", hotKeys(city), "tips", tips(city),
				"banner", banners(city), "today_order_count", String.valueOf(todayDeals(city)));
		Map<String, Object> soft = soft(r.p("product").isEmpty() ? "tuan800" : r.p("product"));
		if (soft != null) {
			all.put("soft", soft);
		}
		String key = r.groups.group(1);
		if (key == null) {
			return all;
		}
		if ("soft".equals(key)) {
			return soft == null ? Json.obj() : Json.obj("soft", soft);
		}
		if (!all.containsKey(key)) {
			return Reply.json(404, Json.obj("message", "no section " + key));
		}
		Map<String, Object> section = Json.obj(key, all.get(key));
		if ("search".equals(key)) {
			section.put("search_order_rule", all.get("search_order_rule"));
		}
		return section;
	}

	/** Hot search keys: the names of the categories of the city's deals on sale, best-selling first. */
	private List<String> hotKeys(int city) {
		final Map<String, Integer> sales = new HashMap<String, Integer>();
		for (Map<String, String> deal : dealsOnSale(city)) {
			Map<String, String> cat = row("categories", deal.get("tagId"));
			if (cat != null) {
				Integer s = sales.get(cat.get("name"));
				sales.put(cat.get("name"), (s == null ? 0 : s) + num(deal, "salesVolume"));
			}
		}
		List<String> keys = new ArrayList<String>(sales.keySet());
		Collections.sort(keys, (a, b) -> sales.get(b) - sales.get(a));
		return page(keys, 0, 12);
	}

	/** Deals of the city that began today. */
	private int todayDeals(int city) {
		int n = 0;
		for (Map<String, String> deal : dealsOnSale(city)) {
			if (num(deal, "began") == 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Tips: the config's "tip.<key>" texts, and "new-mark", whose content is a JSON text of
	 * {key: {status, time}}: p_today and p_sites are on (time = today) when the city has deals that
	 * began today; the other marks come from the config's "mark.<key>" = "status,time" (time "today": today's date).
	 */
	private List<Object> tips(int city) {
		List<Object> tips = new ArrayList<Object>();
		Map<String, Object> marks = Json.obj();
		String today = day(0, "yyyy-MM-dd");
		for (Map<String, String> row : table("config")) {
			String key = row.get("key");
			if (key.startsWith("tip.")) {
				tips.add(Json.obj("key", key.substring(4), "content", row.get("value")));
			} else if (key.startsWith("mark.")) {
				String[] st = row.get("value").split(",");
				marks.put(key.substring(5), Json.obj("status", Integer.parseInt(st[0]), "time", "today".equals(st[1]) ? today : st[1]));
			}
		}
		int fresh = todayDeals(city) > 0 ? 1 : 0;
		marks.put("p_today", Json.obj("status", fresh, "time", today));
		marks.put("p_sites", Json.obj("status", fresh, "time", today));
		tips.add(Json.obj("key", "new-mark", "content", Json.write(marks)));
		return tips;
	}

	/** Banners (AD) of a city; a deal banner only while its deal is on sale in that city. */
	private List<Object> banners(int city) {
		List<Object> list = new ArrayList<Object>();
		List<Map<String, String>> onSale = dealsOnSale(city);
		for (Map<String, String> b : table("banners")) {
			if (!inCity(b, city) || "deal".equals(b.get("type")) && !onSale.contains(row("deals", b.get("data")))) {
				continue;
			}
			list.add(Json.obj("id", b.get("id"), "title", b.get("title"), "type", b.get("type"), "data", b.get("data"),
					"timeout", num(b, "timeout"), "small_list_image", img(b, 320, 120), "small_detail_image", img(b, 320, 160),
					"items", Deals.topicItems(this, b.get("id"))));
		}
		return list;
	}

	/**
	 * The update payload of a product (tuan800, tao800): the version published for it.
	 * {version_code, version_name, min_version_code, must_update, bind_download, description, download_url},
	 * as framework.update.RemoteStableVersion reads it.
	 */
	private Map<String, Object> soft(String product) {
		for (Map<String, String> v : table("versions")) {
			if (v.get("product").equals(product)) {
				return Json.obj("version_code", num(v, "versionCode"), "version_name", v.get("versionName"),
						"min_version_code", num(v, "minVersionCode"), "must_update", Boolean.parseBoolean(v.get("mustUpdate")),
						"bind_download", Boolean.parseBoolean(v.get("bindDownload")), "description", v.get("description"),
						"download_url", v.get("downloadUrl"));
			}
		}
		return null;
	}

	/**
	 * GET the download_url of a version in versions.tsv: the package published for it, made here as a
	 * small zip archive (a package is one) whose version.txt names the product, version code and name.
	 */
	private Object download(Req r) throws IOException {
		for (Map<String, String> v : table("versions")) {
			if (v.get("downloadUrl").equals(r.url)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					zip.putNextEntry(new ZipEntry("version.txt"));
					zip.write((v.get("product") + "\t" + v.get("versionCode") + "\t" + v.get("versionName") + "\n")
							.getBytes(StandardCharsets.UTF_8));
				}
				return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
			}
		}
		return Reply.json(404, Json.obj("message", "no package at " + r.url));
	}

	// ---- hot actions and the launch banner -----------------------------------------------------

	/** Actions of a kind ("start": launch banner, "box": hot actions) in the city that haven't ended; the city's own first. */
	private List<Object> actions(Req r, String kind) {
		final int city = r.cityId();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : table("actions")) {
			if (a.get("kind").equals(kind) && inCity(a, city) && num(a, "endDays") >= 0
					&& (r.p("status").isEmpty() || r.p("status").equals(a.get("status")))) {
				rows.add(a);
			}
		}
		Collections.sort(rows, (a, b) -> num(b, "cityId") - num(a, "cityId"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> a : rows) {
			String begin = day(-num(a, "startDays"), "yyyy-MM-dd");
			list.add(Json.obj("id", num(a, "id"), "status", num(a, "status"), "title", a.get("title"), "shottag", a.get("shottag"),
					"tag_value", a.get("tag_value"), "createtime", begin + "T00:00:00", "updatedtime", begin + "T00:00:00",
					"bigandroidimage", img(a, 240, 400), "effectivetime", begin + "T00:00:00",
					"expirationtime", day(num(a, "endDays"), "yyyy-MM-dd") + "T23:59:59"));
		}
		return list;
	}

	/** Hot actions, paged by offset (the page, from 0) and limit; meta.next names the next page when there is one. */
	private Object hotActions(Req r) {
		List<Object> all = actions(r, "box");
		int offset = r.i("offset", 0), limit = r.i("limit", 0);
		boolean more = limit > 0 && (offset + 1) * limit < all.size();
		String next = r.url.replaceAll("([?&])offset=[^&]*&?", "$1").replaceAll("[?&]$", "");
		next += (next.contains("?") ? "&" : "?") + "offset=" + (offset + 1);
		return Json.obj("meta", Json.obj("next", more ? next : ""),
				"objects", page(all, offset, limit));
	}

	// ---- sites, messages, coupons --------------------------------------------------------------

	/** Sites in use: those with deals on sale, most deals first; paged by page/pageset when sent. */
	private Object sites(Req r) {
		final Map<String, Integer> count = new HashMap<String, Integer>();
		for (Map<String, String> deal : dealsOnSale(0)) {
			Integer n = count.get(deal.get("siteId"));
			count.put(deal.get("siteId"), n == null ? 1 : n + 1);
		}
		List<Map<String, String>> sites = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : table("sites")) {
			if (count.containsKey(s.get("id"))) {
				sites.add(s);
			}
		}
		Collections.sort(sites, (a, b) -> count.get(b.get("id")) - count.get(a.get("id")));
		int page = r.i("page", 1), size = r.i("pageset", 0);
		List<Object> objects = new ArrayList<Object>();
		for (Map<String, String> s : page(sites, page - 1, size)) {
			objects.add(Json.obj("id", num(s, "id"), "name", s.get("name"), "logoUrl", img(s, 120, 60), "alias", s.get("alias")));
		}
		return Json.obj("hasNext", size > 0 && page * size < sites.size(), "total_count", sites.size(), "objects", objects);
	}

	/** Messages of the user (session cookie or userid) and those for everyone, newest first; status 0 unread / 1 read (server state). */
	private Object messages(Req r) {
		String user = userId(r);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : table("messages")) {
			if (m.get("userId").equals("0") || !user.isEmpty() && m.get("userId").equals(user)) {
				rows.add(m);
			}
		}
		Collections.sort(rows, (a, b) -> num(a, "days") - num(b, "days"));
		List<Object> objects = new ArrayList<Object>();
		for (Map<String, String> m : rows) {
			int status = mReadMessages.contains(user + ":" + m.get("id")) ? 1 : 0;
			if (r.p("status").isEmpty() || r.p("status").equals(String.valueOf(status))) {
				objects.add(Json.obj("id", num(m, "id"), "mtype", num(m, "mtype"), "status", status, "text", m.get("text"),
						"title", m.get("title"), "userid", Long.parseLong(m.get("userId")),
						"createtime", day(-num(m, "days"), "yyyy-MM-dd") + " 10:00:00"));
			}
		}
		return Json.obj("objects", objects);
	}

	/**
	 * Coupons of the user (session cookie or user_id) in the channels of send_channel (-1: all); status_flag=1 keeps the usable ones.
	 * status 0 usable, 1 used, 2 expired; showStatus as the list shows it.
	 */
	private Object userCoupons(Req r) {
		Set<String> channels = new HashSet<String>();
		for (String c : r.p("send_channel").split(",")) {
			channels.add(c.trim());
		}
		boolean all = channels.contains("-1") || r.p("send_channel").isEmpty();
		String user = userId(r);
		List<Object> coupons = new ArrayList<Object>();
		for (Map<String, String> c : table("coupons")) {
			if (!c.get("userId").equals(user) || !all && !channels.contains(c.get("sendChannel"))) {
				continue;
			}
			int expire = num(c, "expireDays");
			int status = "1".equals(c.get("used")) ? 1 : expire < 0 ? 2 : 0;
			if ("1".equals(r.p("status_flag")) && status != 0) {
				continue;
			}
			String show = status == 1 ? "已消费" : status == 2 ? "已过期" : expire <= 3 ? "即将过期" : "";
			coupons.add(Json.obj("id", c.get("id"), "scopeDesc", c.get("scopeDesc"),
					"startTime", day(-num(c, "startDays"), "yyyy-MM-dd") + " 00:00:00",
					"expireTime", day(expire, "yyyy-MM-dd") + " 23:59:59", "status", status, "voucherValue", num(c, "voucherValue"),
					"sendChannel", num(c, "sendChannel"), "sendChannelDesc", c.get("sendChannelDesc"), "voucherCode", c.get("voucherCode"),
					"type", num(c, "type"), "limitDes", c.get("limitDes"), "activityDesc", c.get("activityDesc"), "showStatus", show));
		}
		return Json.obj("coupons", coupons);
	}

	// ---- reverse geocoding and images ----------------------------------------------------------

	/**
	 * GET http://maps.google.com/maps/api/geocode/json?latlng=<lat>,<lng> (the geocoding service the
	 * app calls, in its reverse form): the city nearest to the position and the nearest district or
	 * business area of that city, as {status:"OK", results:[{formatted_address, address_components:
	 * [{long_name, types}], geometry:{location:{lat, lng}}}]}; a bad latlng gives status INVALID_REQUEST.
	 */
	private Object reverseGeocode(Req r) {
		double lat, lng;
		try {
			String[] latlng = r.p("latlng").split(",");
			lat = Double.parseDouble(latlng[0]);
			lng = Double.parseDouble(latlng[1]);
		} catch (RuntimeException e) {
			return Json.obj("status", "INVALID_REQUEST", "results", new ArrayList<Object>());
		}
		Map<String, String> city = nearest(table("cities"), lat, lng, null);
		if (city == null) {
			return Json.obj("status", "ZERO_RESULTS", "results", new ArrayList<Object>());
		}
		Map<String, String> area = nearest(table("areas"), lat, lng, city.get("id"));
		Map<String, String> district = area == null || "0".equals(area.get("parentId")) ? area : row("areas", area.get("parentId"));
		String place = area == null ? "" : area == district ? area.get("name") : district.get("name") + area.get("name");
		List<Object> parts = new ArrayList<Object>();
		parts.add(Json.obj("long_name", city.get("name") + "市", "types", Arrays.asList("locality", "political")));
		if (district != null) {
			parts.add(Json.obj("long_name", district.get("name"), "types", Arrays.asList("sublocality", "political")));
		}
		return Json.obj("status", "OK", "results", Arrays.asList(Json.obj(
				"formatted_address", city.get("province") + city.get("name") + "市" + place,
				"address_components", parts,
				"geometry", Json.obj("location", Json.obj("lat", lat, "lng", lng)))));
	}

	private static Map<String, String> nearest(List<Map<String, String>> rows, double lat, double lng, String cityId) {
		Map<String, String> best = null;
		for (Map<String, String> row : rows) {
			if ((cityId == null || cityId.equals(row.get("cityId"))) && (best == null || km(row, lat, lng) < km(best, lat, lng))) {
				best = row;
			}
		}
		return best;
	}

	/** Great-circle distance in km from a row's lat/lng. */
	static double km(Map<String, String> row, double lat, double lng) {
		double la1 = Math.toRadians(dbl(row, "lat")), la2 = Math.toRadians(lat);
		double dLa = la2 - la1, dLo = Math.toRadians(lng - dbl(row, "lng"));
		double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A solid PNG of the size and colour the path names (8-bit RGB, rows of one colour). */
	private Object image(Req r) throws IOException {
		byte[] png = mImages.get(r.path);
		if (png == null) {
			int w = Math.max(1, Integer.parseInt(r.groups.group(1))), h = Math.max(1, Integer.parseInt(r.groups.group(2)));
			int rgb = Integer.parseInt(r.groups.group(3), 16);
			byte[] raw = new byte[h * (1 + 3 * w)];
			for (int y = 0, i = 0; y < h; y++) {
				raw[i++] = 0;
				for (int x = 0; x < w; x++) {
					raw[i++] = (byte) (rgb >> 16);
					raw[i++] = (byte) (rgb >> 8);
					raw[i++] = (byte) rgb;
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
				z.write(raw);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			png = out.toByteArray();
			mImages.put(r.path, png);
		}
		return new Reply(200, "image/png", png);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}

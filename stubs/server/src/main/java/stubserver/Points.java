/*
 * Stand-in server (stubs/server): the points endpoints of the app's servers:
 * balance and history, earning rules, daily sign-in, the points mall and its exchange, the lottery
 * (its web page and draw), exchange and prize records, the recommended apps, the web single sign-on
 * jump (PASSPORT_WEB_LOGIN) and the delivery address. State is kept per user in memory, starting
 * from score_histories.tsv; products, lottery activities, rules and almanac words from the data.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Points {
	static final String API = "api.dealsite.example";
	static final String SSO = "sso.dealsite.example";
	static final String ZAPI = "zapi.discountsite.example";
	static final String WAP = "m.dealsite.example";
	/** Earned points last this many days. */
	private static final int LIFE = 365;

	private final StubServer mServer;
	/** Per user: history entries {id, rule, score, day (days from today), description}, oldest first. */
	private final Map<String, List<Map<String, Object>>> mHistory = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** Per user: exchange and prize records (NOTE plus "user", "kind"); all records by id. */
	private final Map<Integer, Map<String, Object>> mRecords = new ConcurrentHashMap<Integer, Map<String, Object>>();
	/** Products exchanged so far, by product id. */
	private final Map<String, Integer> mExchanged = new ConcurrentHashMap<String, Integer>();
	/** Delivery addresses by user; one-time sign-on tickets -> user. */
	private final Map<String, Map<String, String>> mAddresses = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, String> mTickets = new ConcurrentHashMap<String, String>();
	private final Random mRandom = new Random();
	private int mNextId = 1001;

	private Points(StubServer server) {
		mServer = server;
		for (Map<String, String> h : server.table("score_histories")) {
			add(h.get("userId"), h.get("rule"), StubServer.num(h, "score"), -StubServer.num(h, "days"), h.get("description"));
		}
		for (Map<String, String> p : server.table("mall")) {
			mExchanged.put(p.get("id"), StubServer.num(p, "exchanged"));
		}
	}

	static void register(StubServer s) {
		Points p = new Points(s);
		s.route(API, "/mobile_api/v3/score_accounts", p::accounts);
		s.route(StubServer.BASE, "/mobile_api/v3/score_histories", p::histories);
		s.route(StubServer.M_API, "/integral/user", r -> p.user(r) == null ? Json.obj("status", false)
				: Json.obj("status", true, "score", p.balance(p.user(r))));
		s.route(StubServer.BASE, "/integral/rule", r -> p.rules());
		s.route(StubServer.BASE, "/integral/today", p::today);
		s.route(StubServer.BASE, "/integral/invite_award", p::invite);
		s.route(StubServer.BASE, "/check_in_service/info", p::signInfo);
		s.route(StubServer.BASE, "/check_in_service/check_in", p::signIn);
		s.route(StubServer.BASE, "/tuan800/almanacthesaurus", r -> p.almanac());
		s.route(StubServer.BASE, "/integral/api/pointmall/PointMallProduct/(?:(\\d+)/?)?", p::products);
		s.route(StubServer.M_API, "/integral/pointmall/exchange", p::exchange);
		s.route(StubServer.BASE, "/integral/api/lottery/LotteryActivity/?", p::lotteries);
		s.route(WAP, "/hd/ggks/(\\d+)", p::lotteryPage);
		s.route(StubServer.M_API, "/integral/lottery/draw", p::draw);
		s.route(StubServer.BASE, "/integral/api/pointmall/PointMallExchangeRecord/(?:(\\d+)/?)?", r -> p.records(r, "exchange"));
		s.route(StubServer.BASE, "/integral/api/lottery/LotteryWinRecord/(?:(\\d+)/?)?", r -> p.records(r, "lottery"));
		s.route(StubServer.BASE, "/recommendv2/api/v1/recommendv2/", p::apps);
		s.route(SSO, "/m/jump_request", p::jump);
		s.route(ZAPI, "/profile/address(/update)?", p::address);
	}

	// ---- balance and history -------------------------------------------------------------------

	/** The user of a request: session cookie or user_id; null when no such user. */
	private String user(StubServer.Req r) {
		String id = mServer.userId(r);
		return exists(id) ? id : null;
	}

	private synchronized Map<String, Object> add(String user, String rule, int score, int day, String description) {
		Map<String, Object> h = Json.obj("id", mNextId++, "rule", rule, "score", score, "day", day, "description", description);
		history(user).add(h);
		return h;
	}

	private List<Map<String, Object>> history(String user) {
		List<Map<String, Object>> list = mHistory.get(user);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
			mHistory.put(user, list);
		}
		return list;
	}

	/** What is left of each income (day earned -> points), spending taken from the oldest; expired income is gone. */
	private synchronized Map<Integer, Integer> buckets(String user) {
		Map<Integer, Integer> left = new TreeMap<Integer, Integer>();
		int spent = 0;
		for (Map<String, Object> h : history(user)) {
			int score = (Integer) h.get("score");
			if (score > 0) {
				Integer had = left.get(h.get("day"));
				left.put((Integer) h.get("day"), (had == null ? 0 : had) + score);
			} else {
				spent -= score;
			}
		}
		for (Map.Entry<Integer, Integer> e : left.entrySet()) {
			int take = Math.min(spent, e.getValue());
			e.setValue(e.getValue() - take);
			spent -= take;
		}
		left.keySet().removeIf(day -> day + LIFE < 0);
		return left;
	}

	int balance(String user) {
		int sum = 0;
		for (int v : buckets(user).values()) {
			sum += v;
		}
		return sum;
	}

	/** GET score_accounts: the balance, what expires within 30 days, and the accounts by expiry. */
	private Object accounts(StubServer.Req r) {
		String user = user(r);
		if (user == null) {
			return StubServer.Reply.json(401, Json.obj("message", "请先登录"));
		}
		List<Object> accounts = new ArrayList<Object>();
		int expiring = 0;
		String expiringTime = "";
		for (Map.Entry<Integer, Integer> e : buckets(user).entrySet()) {
			int end = e.getKey() + LIFE;
			if (e.getValue() == 0) {
				continue;
			}
			if (end <= 30) {
				expiring += e.getValue();
				expiringTime = expiringTime.isEmpty() ? StubServer.day(end, "yyyy-MM-dd") : expiringTime;
			}
			accounts.add(Json.obj("description", "积分", "begin_time", StubServer.day(e.getKey(), "yyyy-MM-dd"),
					"end_time", StubServer.day(end, "yyyy-MM-dd"), "expire_time", StubServer.day(end, "yyyy-MM-dd"),
					"score", e.getValue(), "income", e.getValue(), "type", 0));
		}
		return Json.obj("type", r.i("type", 0), "count", accounts.size(), "score", balance(user), "expiring_time", expiringTime,
				"expiring_score", expiring, "score_accounts", accounts);
	}

	/** GET score_histories?type=0 all, 1 income, 2 expense, newest first, paged by page/per_page. */
	private Object histories(StubServer.Req r) {
		String user = user(r);
		if (user == null) {
			return StubServer.Reply.json(401, Json.obj("message", "请先登录"));
		}
		int type = r.i("type", 0), page = r.i("page", 1), size = r.i("per_page", 10);
		List<Object> list = new ArrayList<Object>();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(history(user));
		Collections.reverse(all);
		for (Map<String, Object> h : all) {
			int score = (Integer) h.get("score");
			if (type == 0 || type == 1 && score > 0 || type == 2 && score < 0) {
				int day = (Integer) h.get("day");
				list.add(Json.obj("id", h.get("id"), "rule_id", StubServer.num(rule((String) h.get("rule")), "id"), "score", score,
						"user_id", user, "create_time", StubServer.day(day, "yyyy-MM-dd") + " 10:00:00",
						"description", h.get("description"), "expire_time", score > 0 ? StubServer.day(day + LIFE, "yyyy-MM-dd") : ""));
			}
		}
		return Json.obj("total", list.size(), "has_next", page * size < list.size(), "score_histories",
				StubServer.page(list, page - 1, size));
	}

	// ---- earning: rules, today, invitations, sign-in -------------------------------------------

	private Map<String, String> rule(String key) {
		for (Map<String, String> rule : mServer.table("point_rules")) {
			if (rule.get("key").equals(key)) {
				return rule;
			}
		}
		return Collections.emptyMap();
	}

	private List<Object> rules() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> rule : mServer.table("point_rules")) {
			if ("1".equals(rule.get("task"))) {
				list.add(Json.obj("id", StubServer.num(rule, "id"), "score", StubServer.num(rule, "score"), "title", rule.get("title"),
						"description", rule.get("description"), "key", rule.get("key")));
			}
		}
		return list;
	}

	/** GET integral/today?user_id: points earned today, by rule key. */
	private Object today(StubServer.Req r) {
		Map<String, Object> sums = Json.obj();
		String user = user(r);
		for (Map<String, Object> h : user == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(history(user))) {
			if ((Integer) h.get("day") == 0 && (Integer) h.get("score") > 0) {
				Integer had = (Integer) sums.get(h.get("rule"));
				sums.put((String) h.get("rule"), (had == null ? 0 : had) + (Integer) h.get("score"));
			}
		}
		return sums;
	}

	/** GET integral/invite_award?inviter_uid&invitee_uid: the inviter earns the rule's points once per invitee. */
	private Object invite(StubServer.Req r) {
		String inviter = r.p("inviter_uid"), invitee = r.p("invitee_uid");
		if (inviter.equals(invitee) || !exists(inviter)) {
			return Json.obj("status", -2);
		}
		String note = "邀请好友注册（用户" + invitee + "）";
		for (Map<String, Object> h : new ArrayList<Map<String, Object>>(history(inviter))) {
			if (note.equals(h.get("description"))) {
				return Json.obj("status", -1);
			}
		}
		add(inviter, "tuan800-recommend", StubServer.num(rule("tuan800-recommend"), "score"), 0, note);
		return Json.obj("status", 1);
	}

	private boolean exists(String id) {
		for (Map<String, String> u : mServer.mUsers.values()) {
			if (u.get("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Days in a row the user signed in, ending today (or yesterday when not yet today). */
	private int streak(String user) {
		List<Integer> days = new ArrayList<Integer>();
		for (Map<String, Object> h : new ArrayList<Map<String, Object>>(history(user))) {
			if ("check_in".equals(h.get("rule"))) {
				days.add((Integer) h.get("day"));
			}
		}
		int day = days.contains(0) ? 0 : -1, n = 0;
		while (days.contains(day - n)) {
			n++;
		}
		return n;
	}

	/** Points for day n of a streak. */
	private int signScore(int n) {
		Map<String, String> rule = rule("check_in");
		return Math.min(StubServer.num(rule, "max"), StubServer.num(rule, "score") + StubServer.num(rule, "step") * (n - 1));
	}

	private boolean signedToday(String user) {
		for (Map<String, Object> h : new ArrayList<Map<String, Object>>(history(user))) {
			if ("check_in".equals(h.get("rule")) && (Integer) h.get("day") == 0) {
				return true;
			}
		}
		return false;
	}

	/** GET check_in_service/info?user_id: signed today, today's points (earned or to earn), tomorrow's. */
	private Object signInfo(StubServer.Req r) {
		String user = user(r);
		if (user == null) {
			return StubServer.Reply.json(401, Json.obj("message", "请先登录"));
		}
		boolean signed = signedToday(user);
		int n = streak(user) + (signed ? 0 : 1);
		return Json.obj("checked_in", signed, "today_score", signScore(n), "tomorrow_score", signScore(n + 1));
	}

	/** POST check_in_service/check_in?user_id: once a day; status 201 with the points given, else 409. */
	private Object signIn(StubServer.Req r) {
		String user = user(r);
		if (user == null) {
			return StubServer.Reply.json(401, Json.obj("message", "请先登录"));
		}
		synchronized (this) {
			if (signedToday(user)) {
				return Json.obj("status", 409, "message", "今日已签到");
			}
			int n = streak(user) + 1, score = signScore(n);
			add(user, "check_in", score, 0, "签到");
			return Json.obj("status", 201, "score", score, "day", n);
		}
	}

	/** The almanac: three words from the day of the year on. */
	private Object almanac() {
		List<Map<String, String>> rows = mServer.table("almanac");
		List<Object> words = new ArrayList<Object>();
		int start = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		for (int i = 0; i < Math.min(3, rows.size()); i++) {
			Map<String, String> w = rows.get((start + i) % rows.size());
			words.add(Json.obj("id", w.get("id"), "keywords", w.get("keywords"), "type", w.get("type"), "data", w.get("data"),
					"title", w.get("title"), "timeout", 0));
		}
		return Json.obj("words", words);
	}

	// ---- points mall and exchange --------------------------------------------------------------

	/** One page (offset = the page from 0, limit) as {meta:{next}, objects}. */
	private static Object page(StubServer.Req r, List<Object> all) {
		int offset = r.i("offset", 0), limit = r.i("limit", 0);
		boolean more = limit > 0 && (offset + 1) * limit < all.size();
		return Json.obj("meta", Json.obj("next", more ? r.url.replaceAll("offset=\\d+", "offset=" + (offset + 1)) : ""),
				"objects", StubServer.page(all, offset, limit));
	}

	private Map<String, Object> product(Map<String, String> p) {
		int end = StubServer.num(p, "endDays");
		return Json.obj("id", p.get("id"), "name", p.get("name"), "consumer_points", StubServer.num(p, "points"),
				"largelistimage", StubServer.img(p, 320, 200), "smalllistimage", StubServer.img(p, 120, 90),
				"largedetailimage", StubServer.img(p, 320, 200), "smalldetailimage", StubServer.img(p, 120, 90),
				"status", end >= 0 ? "onSell" : "offSell", "description", p.get("description"),
				"resource_uri", "/integral/api/pointmall/PointMallProduct/" + p.get("id") + "/", "exchange_rule", p.get("rule"),
				"exchanged_counts", mExchanged.get(p.get("id")), "instructions", p.get("instructions"),
				"max_exchange_count", StubServer.num(p, "max"), "price", p.get("price"), "send_type", p.get("send_type"),
				"total_counts", StubServer.num(p, "total"), "expiration_time", StubServer.day(end, "yyyy-MM-dd") + " 23:59:59",
				"voucher_expiration_time", StubServer.day(end + 90, "yyyy-MM-dd"), "voucher_effective_time", StubServer.day(0, "yyyy-MM-dd"));
	}

	/** The products on sale in the city (a page), or one product by id. */
	private Object products(StubServer.Req r) {
		String id = r.groups.group(1);
		if (id != null) {
			Map<String, String> p = mServer.row("mall", id);
			return p == null ? StubServer.Reply.json(404, Json.obj("message", "no product " + id)) : product(p);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> p : mServer.table("mall")) {
			if (StubServer.inCity(p, r.cityId()) && StubServer.num(p, "endDays") >= 0) {
				list.add(product(p));
			}
		}
		return page(r, list);
	}

	/**
	 * POST exchange: user_id product_id num mobile [receiver_name receiver_address receiver_postcode].
	 * Checks sale, stock, the per-user limit, the address or phone and the balance; then takes the
	 * points and keeps the record. {status:1, record_id, msg} or {status:0, msg}.
	 */
	private synchronized Object exchange(StubServer.Req r) {
		String user = user(r);
		Map<String, String> p = mServer.row("mall", r.p("product_id"));
		int num = r.i("num", 0);
		if (user == null) {
			return Json.obj("status", 0, "msg", "请先登录");
		}
		if (p == null || StubServer.num(p, "endDays") < 0 || num < 1) {
			return Json.obj("status", 0, "msg", "该商品已下架");
		}
		int had = 0;
		for (Map<String, Object> rec : mRecords.values()) {
			if (user.equals(rec.get("user")) && p.get("id").equals(rec.get("product"))) {
				had += (Integer) rec.get("num");
			}
		}
		boolean physical = "physical".equals(p.get("send_type"));
		int cost = StubServer.num(p, "points") * num;
		String msg = StubServer.num(p, "total") - mExchanged.get(p.get("id")) < num ? "库存不足"
				: StubServer.num(p, "max") > 0 && had + num > StubServer.num(p, "max") ? "超过每人限兑数量"
				: physical && (r.p("receiver_name").isEmpty() || r.p("receiver_address").isEmpty()) ? "请填写收货地址"
				: !physical && !r.p("mobile").matches("1\\d{10}") ? "请输入正确的手机号"
				: balance(user) < cost ? "积分不足" : null;
		if (msg != null) {
			return Json.obj("status", 0, "msg", msg);
		}
		mExchanged.put(p.get("id"), mExchanged.get(p.get("id")) + num);
		add(user, "exchange", -cost, 0, "兑换 " + p.get("name"));
		Map<String, Object> rec = record(user, "exchange", p.get("name"), p, p.get("send_type"), cost, r.p("mobile"));
		rec.put("product", p.get("id"));
		rec.put("num", num);
		if (physical) {
			rec.put("receiver_info", Json.obj("receiver_name", r.p("receiver_name"), "receiver_address", r.p("receiver_address"),
					"mobile", r.p("mobile"), "receiver_postcode", r.p("receiver_postcode")));
		}
		return Json.obj("status", 1, "record_id", rec.get("id"), "msg", "兑换成功，消耗" + cost + "积分");
	}

	/** A new exchange or prize record; a virtual one gets a voucher code. */
	private synchronized Map<String, Object> record(String user, String kind, String name, Map<String, String> row, String sendType,
			int points, String mobile) {
		int id = mNextId++;
		boolean physical = "physical".equals(sendType);
		Map<String, Object> rec = Json.obj("id", id, "name", name, kind.equals("exchange") ? "exchange_time" : "draw_time",
				StubServer.day(0, "yyyy-MM-dd HH:mm:ss"), "resource_uri", "/" + kind + "/" + id + "/", "use_status", 0,
				"smalllistimage", StubServer.img(row, 120, 90), "send_type", physical ? "physical" : "virtual",
				"consumer_points", String.valueOf(points), "receiver_info", "",
				"voucher_code", physical ? "" : String.format("%012d", Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000000L),
				"voucher_expiration_time", physical ? "" : StubServer.day(90, "yyyy-MM-dd"),
				"description", row.containsKey("description") ? row.get("description") : row.get("name"),
				"instructions", row.containsKey("instructions") ? row.get("instructions") : row.get("rule"), "mobile", mobile,
				"card_number", "");
		rec.put("user", user);
		rec.put("kind", kind);
		mRecords.put(id, rec);
		return rec;
	}

	/**
	 * Exchange or prize records of user_id (a page, newest first), or one by id; POST to a prize
	 * with {"receiver_info": {...}} sets where it is sent.
	 */
	private Object records(StubServer.Req r, String kind) {
		String user = user(r), id = r.groups.group(1);
		if (id != null) {
			Map<String, Object> rec = mRecords.get(Integer.valueOf(id));
			if (rec == null || !rec.get("user").equals(user) || !rec.get("kind").equals(kind)) {
				return StubServer.Reply.json(404, Json.obj("message", "no record " + id));
			}
			if ("POST".equals(r.method)) {
				Map<String, Object> info = Json.obj();
				for (String key : new String[] { "receiver_name", "receiver_address", "mobile", "receiver_postcode" }) {
					String value = Json.field(r.body, key);
					info.put(key, value == null ? "" : value);
				}
				if (info.get("receiver_name").equals("") || info.get("receiver_address").equals("")) {
					return StubServer.Reply.json(400, Json.obj("message", "请填写收货人和地址"));
				}
				rec.put("receiver_info", info);
				return StubServer.Reply.json(201, note(rec));
			}
			return note(rec);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> rec : mRecords.values()) {
			if (rec.get("user").equals(user) && rec.get("kind").equals(kind)) {
				list.add(note(rec));
			}
		}
		Collections.sort(list, (a, b) -> (Integer) ((Map<?, ?>) b).get("id") - (Integer) ((Map<?, ?>) a).get("id"));
		return page(r, list);
	}

	private static Map<String, Object> note(Map<String, Object> rec) {
		Map<String, Object> note = new LinkedHashMap<String, Object>(rec);
		for (String key : new String[] { "user", "kind", "product", "num" }) {
			note.remove(key);
		}
		return note;
	}

	// ---- lottery -------------------------------------------------------------------------------

	private Object lotteries(StubServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> l : mServer.table("lottery")) {
			if (StubServer.inCity(l, r.cityId())) {
				list.add(Json.obj("id", l.get("id"), "name", l.get("name"), "rule", l.get("rule"),
						"consume_points", StubServer.num(l, "points"), "largelistimage", StubServer.img(l, 320, 200),
						"smalllistimage", StubServer.img(l, 120, 90), "largedetailimage", StubServer.img(l, 320, 200),
						"smalldetailimage", StubServer.img(l, 120, 90)));
			}
		}
		return page(r, list);
	}

	/** The lottery web page of an activity for the user of the sign-on ticket: the rule, the balance and the draw link. */
	private Object lotteryPage(StubServer.Req r) {
		Map<String, String> l = mServer.row("lottery", r.groups.group(1));
		String user = mTickets.remove(r.p("ticket"));
		String body = l == null ? "<html><body>活动不存在</body></html>"
				: "<html><head><meta charset=\"utf-8\"><title>" + l.get("name") + "</title></head><body><h1>" + l.get("name")
						+ "</h1><p>" + l.get("rule") + "</p>" + (user == null ? "<p>请先登录</p>"
								: "<p>我的积分：" + balance(user) + "</p><a id=\"draw\" href=\"http://" + StubServer.M_API
										+ "/integral/lottery/draw?activity_id=" + l.get("id") + "&user_id=" + user + "\">刮一刮</a>")
						+ "</body></html>";
		return new StubServer.Reply(l == null ? 404 : 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GET draw?activity_id&user_id: takes the activity's points and draws a prize by the weights of
	 * its prizes. {status:1, record_id, msg} a prize, {status:0, msg} none, {status:-1, msg} refused.
	 */
	private synchronized Object draw(StubServer.Req r) {
		String user = user(r);
		Map<String, String> l = mServer.row("lottery", r.p("activity_id"));
		if (user == null || l == null) {
			return Json.obj("status", -1, "record_id", 0, "msg", user == null ? "请先登录" : "活动不存在");
		}
		int cost = StubServer.num(l, "points");
		if (balance(user) < cost) {
			return Json.obj("status", -1, "record_id", 0, "msg", "积分不足");
		}
		add(user, "lottery", -cost, 0, "抽奖 " + l.get("name"));
		String[] prizes = l.get("prizes").split(";");
		int total = 0;
		for (String prize : prizes) {
			total += Integer.parseInt(prize.split(":", -1)[1]);
		}
		int pick = mRandom.nextInt(total);
		for (String prize : prizes) {
			String[] f = prize.split(":", -1);
			pick -= Integer.parseInt(f[1]);
			if (pick < 0) {
				if (f[0].isEmpty()) {
					return Json.obj("status", 0, "record_id", 0, "msg", "谢谢参与");
				}
				Map<String, Object> rec = record(user, "lottery", f[0], l, f[2], cost, r.p("mobile"));
				return Json.obj("status", 1, "record_id", rec.get("id"), "msg", "恭喜您抽中了" + f[0]);
			}
		}
		return Json.obj("status", 0, "record_id", 0, "msg", "谢谢参与");
	}

	// ---- recommended apps ----------------------------------------------------------------------

	private Object apps(StubServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> a : mServer.table("apps")) {
			list.add(Json.obj("id", a.get("id"), "appid", a.get("appid"), "description", a.get("description"), "displayname",
					a.get("displayname"), "android_link", a.get("link"), "packagename", a.get("packagename"),
					"pic", StubServer.img(a, 72, 72), "pkgsize", a.get("pkgsize"), "pkgversion", a.get("pkgversion"),
					"point", StubServer.num(a, "point"), "resource_uri", "/recommendv2/api/v1/recommendv2/" + a.get("id") + "/"));
		}
		int page = r.i("page", 1), size = r.i("pageset", 0);
		return Json.obj("meta", Json.obj("next", size > 0 && page * size < list.size() ? "page=" + (page + 1) : ""),
				"objects", StubServer.page(list, page - 1, size));
	}

	// ---- web sign-on and delivery address ------------------------------------------------------

	/** POST jump_request return_to, with the session cookie: return_to with a one-time ticket for that user. */
	private Object jump(StubServer.Req r) {
		String user = user(r);
		if (user == null || r.p("return_to").isEmpty()) {
			return StubServer.Reply.json(401, Json.obj("status", 0, "message", "请先登录"));
		}
		String ticket = UUID.randomUUID().toString().replace("-", "");
		mTickets.put(ticket, user);
		String to = r.p("return_to");
		return Json.obj("status", 1, "return_to", to + (to.contains("?") ? "&" : "?") + "ticket=" + ticket, "message", "");
	}

	/**
	 * GET (with a sign-on ticket or the cookie): {status:1, address} or {status:0, msg}, and the
	 * session cookie of this site. POST: a new address, or /update the saved one; every field but
	 * the fixed-line phone is required.
	 */
	private Object address(StubServer.Req r) {
		String ticket = mTickets.remove(r.p("ticket"));
		String user = ticket != null ? ticket : user(r);
		if (user == null) {
			return StubServer.Reply.json(401, Json.obj("status", 0, "msg", "请先登录"));
		}
		Map<String, String> saved = mAddresses.get(user);
		if ("GET".equals(r.method)) {
			StubServer.Reply reply = StubServer.Reply.json(200, saved == null ? Json.obj("status", 0, "msg", "还没有收货地址")
					: Json.obj("status", 1, "msg", "", "address", saved));
			if (ticket != null) {
				String token = UUID.randomUUID().toString().replace("-", "");
				mServer.mSessions.put(token, user);
				reply.cookies.add("zsession=" + token + "; Domain=zhe800.com; Path=/");
			}
			return reply;
		}
		boolean update = r.groups.group(1) != null;
		if (update == (saved == null)) {
			return Json.obj("status", 0, "msg", update ? "还没有收货地址" : "已有收货地址，请修改");
		}
		String[][] fields = { { "consignee_name", "收货人" }, { "province", "省份" }, { "city", "城市" }, { "area", "地区" },
				{ "address_info", "街道地址" }, { "phone_number", "手机号" }, { "zipcode", "邮编" } };
		Map<String, String> address = new HashMap<String, String>();
		for (String[] f : fields) {
			if (r.p(f[0]).trim().isEmpty()) {
				return Json.obj("status", 0, "msg", f[1] + "不能为空");
			}
			address.put(f[0], r.p(f[0]).trim());
		}
		if (!address.get("phone_number").matches("1\\d{10}") || !address.get("zipcode").matches("\\d{6}")) {
			return Json.obj("status", 0, "msg", "手机号或邮编格式不正确");
		}
		address.put("area_code", r.p("area_code"));
		address.put("telephone", r.p("phone"));
		address.put("ext", r.p("ext"));
		mAddresses.put(user, address);
		return Json.obj("status", 1, "msg", update ? "修改成功" : "保存成功", "address", address);
	}
}

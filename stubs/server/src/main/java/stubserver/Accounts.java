/*
 * Stand-in server (stubs/server): the account endpoints of the app's servers: passport SMS codes,
 * registration, password reset and phone binding; the user's favourite deals and followed shops;
 * marking messages read; feedback and deal error reports. No SMS is sent: the code "sent" to a phone is kept in memory,
 * and a run or test reads the last one from the server's own host SMS (GET http://<SMS>/<phone>).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {
	/** The server's own host where the SMS codes sent to each phone can be read. */
	static final String SMS = "sms.dealsite.example";
	private final StubServer mServer;
	private final Deals mDeals;
	/** The last code sent to each phone number. */
	private final Map<String, String> mCodes = new ConcurrentHashMap<String, String>();
	private final Random mRandom = new Random();
	/** Feedback received, as {username, contact, content, version, extinfo}; a deal's error report adds deal_id, deal_title and reason. */
	final List<Map<String, Object>> mFeedback = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	private Accounts(StubServer server) {
		mServer = server;
		mDeals = new Deals(server);
	}

	static void register(StubServer s) {
		Accounts a = new Accounts(s);
		s.route(StubServer.PASSPORT, "/m/phone_confirmations", a::sendCode);
		s.route(StubServer.PASSPORT, "/m/phone_confirmations/validate", a::validateCode);
		s.route(StubServer.PASSPORT, "/m/users", a::registerUser);
		s.route(StubServer.PASSPORT, "/m/passwords", a::resetPassword);
		s.route(StubServer.PASSPORT, "/m/users/bind_phone_number", a::bindPhone);
		s.route(SMS, "/(\\d+)", a::lastCode);
		s.route(StubServer.BASE, "/v4/favorites", a::favorites);
		s.route(StubServer.BASE, "/v4/concerns", a::follows);
		s.route(StubServer.BASE, "/tuan800/updatemessage", a::markRead);
		s.route(StubServer.BASE, "/user/feedback", a::feedback);
		s.route(StubServer.BASE, "/feedback/api/v1/dealfeedback/", a::dealFeedback);
	}

	private static StubServer.Reply reply(int status, Object... kv) {
		return StubServer.Reply.json(status, Json.obj(kv));
	}

	/**
	 * POST PASSPORT_GET_VERIFY_CODE phone_number, registered ("true": the phone must have an account,
	 * else it must not), for_bind_phone_number=1: 201 and a new six-digit code kept for the phone; 400
	 * {version, message}, version 2 when a phone to bind already has an account.
	 */
	private Object sendCode(StubServer.Req r) {
		String phone = r.p("phone_number").trim();
		boolean known = mServer.mUsers.containsKey(phone);
		if (!phone.matches("1\\d{10}")) {
			return reply(400, "version", 1, "message", "手机号格式不正确");
		} else if ("true".equals(r.p("registered")) && !known) {
			return reply(400, "version", 1, "message", "该手机号尚未注册");
		} else if (!"true".equals(r.p("registered")) && known) {
			return "1".equals(r.p("for_bind_phone_number")) ? reply(400, "version", 2, "message", "该手机号已有账号，是否用它登录？")
					: reply(400, "version", 1, "message", "该手机号已注册，请直接登录");
		}
		mCodes.put(phone, String.format("%06d", mRandom.nextInt(1000000)));
		return reply(201, "message", "验证码已发送");
	}

	private boolean codeMatches(StubServer.Req r, String codeParam) {
		String code = mCodes.get(r.p("phone_number").trim());
		return code != null && code.equals(r.p(codeParam).trim());
	}

	/** GET http://SMS/<phone>: {phone_number, code}, the last code sent to the phone; 404 when none was. */
	private Object lastCode(StubServer.Req r) {
		String phone = r.groups.group(1);
		return mCodes.containsKey(phone) ? Json.obj("phone_number", phone, "code", mCodes.get(phone))
				: reply(404, "message", "no code sent to " + phone);
	}

	/** POST PASSPORT_VALIDATE_CODE phone_number, captcha: 200 when it is the code last sent to the phone, else 400. */
	private Object validateCode(StubServer.Req r) {
		return codeMatches(r, "captcha") ? Json.obj("message", "验证码正确") : reply(400, "message", "验证码不正确");
	}

	/** A new password must have six characters and be typed twice alike; the message when it isn't, else null. */
	private static String badPassword(StubServer.Req r) {
		if (r.p("password").length() < 6) {
			return "密码至少为6个字符";
		}
		return r.p("password").equals(r.p("password_confirmation")) ? null : "两次填写的密码不一致";
	}

	/**
	 * POST PASSPORT_REGISTER_URL phone_number, phone_confirmation (the SMS code), password,
	 * password_confirmation: a new user, logged in as PASSPORT_LOGIN_URL does (200, the user and the
	 * session cookies); 400 {message} for a wrong code, a bad password or a phone that has an account.
	 */
	private synchronized Object registerUser(StubServer.Req r) {
		String phone = r.p("phone_number").trim();
		if (!codeMatches(r, "phone_confirmation")) {
			return reply(400, "message", "验证码不正确");
		} else if (mServer.mUsers.containsKey(phone)) {
			return reply(400, "message", "该手机号已注册");
		} else if (badPassword(r) != null) {
			return reply(400, "message", badPassword(r));
		}
		int id = 0;
		for (Map<String, String> u : mServer.mUsers.values()) {
			id = Math.max(id, StubServer.num(u, "id"));
		}
		Map<String, String> user = new ConcurrentHashMap<String, String>();
		user.put("id", String.valueOf(id + 1));
		user.put("phone", phone);
		user.put("password", r.p("password"));
		user.put("inviteCode", String.format("INV%04d", id + 1));
		mServer.mUsers.put(phone, user);
		mCodes.remove(phone);
		r.params.put("phone_number", phone);
		return mServer.session(r);
	}

	/**
	 * POST PASSPORT_RESET_PASSWORD phone_number, phone_confirmation, password, password_confirmation:
	 * 201 or 400, with a message.
	 */
	private Object resetPassword(StubServer.Req r) {
		Map<String, String> user = mServer.mUsers.get(r.p("phone_number").trim());
		if (user == null) {
			return reply(400, "message", "该手机号尚未注册");
		} else if (!codeMatches(r, "phone_confirmation")) {
			return reply(400, "message", "验证码不正确");
		} else if (badPassword(r) != null) {
			return reply(400, "message", badPassword(r));
		}
		user.put("password", r.p("password"));
		mCodes.remove(user.get("phone"));
		return reply(201, "message", "密码修改成功，请用新密码登录");
	}

	/**
	 * POST PASSPORT_BIND_PHONE user_id, phone_number, phone_confirmation: the user's phone (the name
	 * the user logs in with) becomes the new number: {status:0}; {status:1, message} when it can't.
	 */
	private synchronized Object bindPhone(StubServer.Req r) {
		String phone = r.p("phone_number").trim();
		Map<String, String> user = null;
		for (Map<String, String> u : mServer.mUsers.values()) {
			user = u.get("id").equals(r.p("user_id")) ? u : user;
		}
		if (user == null) {
			return Json.obj("status", 1, "message", "用户不存在");
		} else if (!codeMatches(r, "phone_confirmation")) {
			return Json.obj("status", 1, "message", "验证码不正确");
		} else if (mServer.mUsers.containsKey(phone)) {
			return Json.obj("status", 1, "message", "该手机号已绑定其他账号");
		}
		mServer.mUsers.remove(user.get("phone"));
		user.put("phone", phone);
		mServer.mUsers.put(phone, user);
		mCodes.remove(phone);
		return Json.obj("status", 0, "message", "绑定成功");
	}

	/** The ids a logged-in user keeps in one of the server's maps, newest first; null without a session. */
	private List<String> newestFirst(StubServer.Req r, Map<String, Set<String>> byUser) {
		String user = mServer.userId(r);
		if (user.isEmpty()) {
			return null;
		}
		List<String> ids;
		synchronized (StubServer.ids(byUser, user)) {
			ids = new ArrayList<String>(StubServer.ids(byUser, user));
		}
		Collections.reverse(ids);
		return ids;
	}

	/**
	 * GET GET_MY_DEAL (session cookie) + page/pageset: {deals:[DEAL], _metadata}, the user's
	 * favourites, newest first; 401 without a session.
	 */
	private Object favorites(StubServer.Req r) {
		List<String> ids = newestFirst(r, mServer.mFavorites);
		if (ids == null) {
			return reply(401, "message", "请先登录");
		}
		List<Object> deals = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, String> row = mServer.row("deals", id);
			if (row != null) {
				deals.add(mDeals.deal(row));
			}
		}
		return StubServer.page(r, "deals", deals);
	}

	/**
	 * GET ATTEND_SHOP_URL?shipKey=concern (session cookie) [+ page/pageset]: {shops:[SHOP], _metadata},
	 * the shops the user follows, newest first, each with its latest deal on sale; 401 without a session.
	 */
	private Object follows(StubServer.Req r) {
		List<String> ids = newestFirst(r, mServer.mFollows);
		if (ids == null) {
			return reply(401, "message", "请先登录");
		}
		List<Object> shops = new ArrayList<Object>();
		for (String id : ids) {
			Map<String, String> shop = mServer.row("shops", id);
			if (shop != null) {
				shops.add(shop(shop));
			}
		}
		return StubServer.page(r, "shops", shops);
	}

	/** A shop (SHOP) with its deals on sale. */
	private Map<String, Object> shop(Map<String, String> shop) {
		List<Map<String, String>> deals = new ArrayList<Map<String, String>>();
		for (Map<String, String> deal : mServer.dealsOnSale(0)) {
			if (deal.get("shopId").equals(shop.get("id"))) {
				deals.add(deal);
			}
		}
		return mDeals.shop(shop, deals);
	}

	/** GET SET_MESSAGE_READ?user_id: every message the user sees becomes read: {status:1}; {status:0} without a user. */
	private Object markRead(StubServer.Req r) {
		String user = mServer.userId(r);
		if (user.isEmpty()) {
			return Json.obj("status", 0, "message", "请先登录");
		}
		for (Map<String, String> m : mServer.table("messages")) {
			if (m.get("userId").equals("0") || m.get("userId").equals(user)) {
				mServer.mReadMessages.add(user + ":" + m.get("id"));
			}
		}
		return Json.obj("status", 1);
	}

	/**
	 * POST FEEDBACK_URL product, contact, content, platform, version, extinfo, [username], key =
	 * MD5("FEEDBACK_SIGN_KEY_" + platform + product + version + contact + content + extinfo): kept,
	 * {status:0}; {status:1, message} without content or contact or with a wrong key.
	 */
	private Object feedback(StubServer.Req r) throws Exception {
		String signed = "FEEDBACK_SIGN_KEY_" + r.p("platform") + r.p("product") + r.p("version") + r.p("contact")
				+ r.p("content") + r.p("extinfo");
		StringBuilder key = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
			key.append(String.format("%02x", b));
		}
		if (r.p("content").trim().isEmpty() || r.p("contact").trim().isEmpty()) {
			return Json.obj("status", 1, "message", "请填写问题和联系方式");
		} else if (!key.toString().equalsIgnoreCase(r.p("key"))) {
			return Json.obj("status", 1, "message", "签名错误");
		}
		mFeedback.add(Json.obj("username", r.p("username"), "contact", r.p("contact"), "content", r.p("content"),
				"version", r.p("version"), "extinfo", r.p("extinfo")));
		return Json.obj("status", 0);
	}

	/**
	 * POST DEAL_FEEDBACK_URL, a JSON body {username, product, deal_id, deal_title, pversion, content, platform,
	 * reason, contact, extinfo}: kept with the feedback, plain 0; 400 and plain 1 when a field is missing
	 * (username and pversion aside, which a device may lack) or deal_id, reason or contact is empty.
	 */
	private Object dealFeedback(StubServer.Req r) {
		Map<String, Object> report = Json.obj();
		boolean complete = true;
		for (String key : new String[] { "product", "deal_id", "deal_title", "content", "platform", "reason", "contact",
				"extinfo", "username", "pversion" }) {
			String value = Json.field(r.body, key);
			complete &= value != null || key.equals("username") || key.equals("pversion");
			report.put(key.equals("pversion") ? "version" : key, value == null ? "" : value);
		}
		for (String key : new String[] { "deal_id", "reason", "contact" }) {
			complete &= !report.get(key).toString().trim().isEmpty();
		}
		if (complete) {
			mFeedback.add(report);
		}
		return new StubServer.Reply(complete ? 200 : 400, "text/plain; charset=utf-8", (complete ? "0" : "1").getBytes(StandardCharsets.UTF_8));
	}
}

/*
 * Stand-in server (stubs/server): the share services the app signs in to and posts to, Sina Weibo
 * (api.weibo.com), Tencent Weibo (open.t.qq.com) and Renren (graph.renren.com, api.renren.com).
 * Their authorize pages issue tokens as OAuth 2's implicit grant does (a redirect to redirect_uri
 * with the token in the fragment); the stand-in sign-in SDKs and the sign-in web page ask them. A
 * post with a token the service issued, unexpired, is answered in that service's form with a new id
 * (Sina Weibo: and the text posted, which it keeps to refuse a repeat); any other token gets the
 * service's error form.
 */
package stubserver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Shares {
	/** Lifetime of a token in seconds (90 days). */
	private static final long EXPIRES_IN = 90L * 24 * 60 * 60;
	/** One field of a multipart/form-data body: its name and value. */
	private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
			Pattern.DOTALL);
	/** Tokens issued: token -> {service host, user id, expiry in ms}. */
	private final Map<String, String[]> mTokens = new ConcurrentHashMap<String, String[]>();
	/** The texts each Sina Weibo user posted, as "user text". */
	private final Set<String> mPosted = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicLong mIds = new AtomicLong(100000);

	static void register(StubServer s) {
		Shares a = new Shares();
		s.route("api.weibo.com", "/oauth2/authorize", r -> a.authorize(r, "api.weibo.com", "uid"));
		s.route("open.t.qq.com", "/cgi-bin/oauth2/authorize", r -> a.authorize(r, "open.t.qq.com", "openid"));
		s.route("graph.renren.com", "/oauth/authorize", r -> a.authorize(r, "api.renren.com", "uid"));
		s.route("api.weibo.com", "/2/statuses/(update|upload_url_text|upload)\\.json", a::weiboStatus);
		s.route("api.weibo.com", "/2/friendships/create\\.json", a::weiboFollow);
		s.route("open.t.qq.com", "/api/t/add_pic_url", a::tencentPost);
		s.route("api.renren.com", "/restserver\\.do", a::renren);
	}

	/**
	 * GET authorize?client_id&redirect_uri&response_type=token: 302 to redirect_uri#access_token=
	 * <new token>&expires_in=<seconds>&<user key>=<new user id>; 400 {error} without client_id or
	 * redirect_uri.
	 */
	private Object authorize(StubServer.Req r, String service, String userKey) {
		if (r.p("client_id").isEmpty() || r.p("redirect_uri").isEmpty()) {
			return StubServer.Reply.json(400, Json.obj("error", "invalid_request", "error_description", "client_id and redirect_uri"));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String user = String.valueOf(mIds.incrementAndGet());
		mTokens.put(token, new String[] { service, user, String.valueOf(System.currentTimeMillis() + EXPIRES_IN * 1000) });
		StubServer.Reply reply = new StubServer.Reply(302, "text/plain", new byte[0]);
		reply.headers.put("Location", r.p("redirect_uri") + "#access_token=" + token + "&expires_in=" + EXPIRES_IN + "&"
				+ userKey + "=" + user);
		return reply;
	}

	/** The user a token of the service was issued to while it is unexpired, else null. */
	private String user(String service, String token) {
		String[] t = mTokens.get(token);
		return t != null && t[0].equals(service) && Long.parseLong(t[2]) > System.currentTimeMillis() ? t[1] : null;
	}

	private static Object weiboError(StubServer.Req r, int status, int code, String error) {
		return StubServer.Reply.json(status, Json.obj("error", error, "error_code", code, "request", r.path));
	}

	/**
	 * POST statuses/update.json, upload_url_text.json (url: the picture's address), upload.json
	 * (multipart, pic: the picture) with access_token and status: {id, idstr, text, user:{id}};
	 * errors {error, error_code, request}: 21332 a token not issued (401), 20008 no text, 20019 a
	 * text the user posted before (400).
	 */
	private Object weiboStatus(StubServer.Req r) {
		Matcher part = PART.matcher(r.body);
		while ("upload".equals(r.groups.group(1)) && part.find()) {
			r.params.put(part.group(1), part.group(2));
		}
		String user = user("api.weibo.com", r.p("access_token"));
		if (user == null) {
			return weiboError(r, 401, 21332, "invalid_access_token");
		} else if (r.p("status").trim().isEmpty()) {
			return weiboError(r, 400, 20008, "content is null!");
		} else if (!mPosted.add(user + " " + r.p("status"))) {
			return weiboError(r, 400, 20019, "repeat content!");
		}
		long id = mIds.incrementAndGet();
		return Json.obj("id", id, "idstr", String.valueOf(id), "text", r.p("status"), "user", Json.obj("id", user));
	}

	/** POST friendships/create.json access_token, uid, screen_name: the user followed {id, screen_name, following}. */
	private Object weiboFollow(StubServer.Req r) {
		if (user("api.weibo.com", r.p("access_token")) == null) {
			return weiboError(r, 401, 21332, "invalid_access_token");
		}
		return Json.obj("id", r.p("uid"), "screen_name", r.p("screen_name"), "following", true);
	}

	/**
	 * POST t/add_pic_url access_token, openid, content, pic_url: {ret:0, errcode:0, msg:"ok",
	 * data:{id, time}}; a token not issued to that openid: {ret:3, errcode:..., msg}.
	 */
	private Object tencentPost(StubServer.Req r) {
		String user = user("open.t.qq.com", r.p("access_token"));
		if (user == null || !user.equals(r.p("openid"))) {
			return Json.obj("ret", 3, "errcode", 37, "msg", "check sign error", "data", null);
		}
		return Json.obj("ret", 0, "errcode", 0, "msg", "ok",
				"data", Json.obj("id", String.valueOf(mIds.incrementAndGet()), "time", System.currentTimeMillis() / 1000));
	}

	/**
	 * POST restserver.do method=feed.publishFeed, access_token, name, description, url: {post_id};
	 * errors {error_code, error_msg}: 2002 a token not issued, 3 another method.
	 */
	private Object renren(StubServer.Req r) {
		if (user("api.renren.com", r.p("access_token")) == null) {
			return Json.obj("error_code", 2002, "error_msg", "invalid access_token");
		} else if (!"feed.publishFeed".equals(r.p("method"))) {
			return Json.obj("error_code", 3, "error_msg", "unknown method " + r.p("method"));
		}
		return Json.obj("post_id", mIds.incrementAndGet());
	}
}

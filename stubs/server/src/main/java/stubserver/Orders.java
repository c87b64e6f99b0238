/*
 * Stand-in server (stubs/server): the order and payment endpoints of the app's pay server (config.xml's
 * create and pay URLs, my orders, consume, delete, refund, the pay log and result text), a deal's
 * packages, coupon codes, the pay-success recommendations, and the Alipay web gateway's order call
 * (a pay service: it hands out a request token for an order that may be paid). Orders are kept per
 * user in memory; an order counts as paid only when the app reports a payment (SEND_ORDER_LOG) of an
 * order that it had sent to pay, or when nothing is owed.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Orders {
	static final String PAY = "203.0.113.20:8131";
	static final String SUITS = "203.0.113.20:8133";
	static final String ALIPAY_WAP = "wappaygw.alipay.com";
	static final int UNPAID = 1001, REFUNDING = 1004, USED = 1005, PAID = 1006;

	/** One order of a user; prices in fen. */
	static class Order {
		String no, user, mobile, suitId = "", suitName = "", couponNo = "", created, statusTime, payTime = "", code = "";
		Map<String, String> deal;
		int count, unit, couponPrice, couponType, total, status = UNPAID, payMethod, paying;
	}

	private final StubServer mServer;
	private final Map<String, Order> mOrders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
	private final Map<String, String> mPay = new LinkedHashMap<String, String>();
	/**
	 * The Alipay service's public key (pub_key, Base64 X.509) that the app checks the client's paid answer against:
	 * of an RSA pair made at the start, whose private half is dropped, so that no answer can be signed for it.
	 */
	private final String mAlipayPublicKey;

	Orders(StubServer server) {
		mServer = server;
		try {
			KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
			keys.initialize(1024);
			mAlipayPublicKey = Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		for (Map<String, String> row : server.table("pay")) {
			mPay.put(row.get("key"), row.get("value"));
		}
	}

	static void register(StubServer s) {
		Orders o = new Orders(s);
		s.route(PAY, "/orders/create.json", o::create);
		s.route(PAY, "/orders/pay.json", o::pay);
		s.route(PAY, "/orders/receive_pay_info.json", o::payLog);
		s.route(PAY, "/orders/get_client_pay_result_desc", o::payResult);
		s.route(PAY, "/orders/v6/get_order_list", o::list);
		s.route(PAY, "/orders/detail", o::detail);
		s.route(PAY, "/orders/(set_used|delete)\\.json", o::change);
		s.route(PAY, "/refund_request/receive.json", o::refund);
		s.route(PAY, "/activity/check", o::checkCoupon);
		s.route(SUITS, "/channel-zhigou-api/get-packages.json", o::suits);
		s.route(StubServer.BASE, "/tuan800/orderrecommend", o::recommend);
		s.route(ALIPAY_WAP, "/service/rest.htm", o::wapGateway);
	}

	/** What a deal's answer (Deals.deal) tells the order screen: the product to order is the deal, with its packages when it has some. */
	static void payInfo(StubServer s, Map<String, Object> deal) {
		boolean suits = false;
		for (Map<String, String> row : s.table("suits")) {
			suits |= row.get("dealId").equals(String.valueOf(deal.get("id")));
		}
		deal.put("payInfo", Json.obj("productId", deal.get("id"), "price", -1, "countLimit", -1, "tips", ""));
		deal.put("hasSuits", suits ? 1 : 0);
	}

	/** The user id when the access token is that user's session, else null. */
	private String user(StubServer.Req r) {
		String id = r.p("user_id").isEmpty() ? r.p("userId") : r.p("user_id");
		return !id.isEmpty() && id.equals(mServer.mSessions.get(r.p("access_token"))) ? id : null;
	}

	/** The user's order named by order_no (or orderNo), or null. */
	private Order order(StubServer.Req r) {
		Order o = mOrders.get(r.p("order_no").isEmpty() ? r.p("orderNo") : r.p("order_no"));
		String user = user(r);
		return o != null && o.user.equals(user) ? o : null;
	}

	private static Map<String, Object> failure(String message) {
		return Json.obj("successful", "0", "error_code", 1, "error_msg", message);
	}

	private static String now() {
		return StubServer.day(0, "yyyy-MM-dd HH:mm:ss");
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	/** A usable coupon of the user by its code: not used in the data or by a paid order, not expired. */
	private Map<String, String> coupon(String user, String code) {
		for (Map<String, String> c : mServer.table("coupons")) {
			if (c.get("voucherCode").equalsIgnoreCase(code.trim()) && c.get("userId").equals(user)) {
				boolean used = "1".equals(c.get("used"));
				synchronized (mOrders) {
					for (Order o : mOrders.values()) {
						used |= o.couponNo.equals(c.get("voucherCode")) && o.status != UNPAID;
					}
				}
				return used || StubServer.num(c, "expireDays") < 0 ? null : c;
			}
		}
		return null;
	}

	/**
	 * POST PAY_CREATE_URL: a new order (or the user's unpaid order orderNo again) of count of the deal
	 * product_id, of the package product_package_id when given, with the coupon coupon_code. The unit
	 * price is the one the deal's answer shows, and total_price (before the coupon) must be unit x count.
	 * Owed: the coupon's price for a type-1 coupon ("down to"), else the total less the coupon, at least 0.
	 */
	private Object create(StubServer.Req r) {
		String user = user(r);
		if (user == null) {
			return failure("请先登录");
		}
		Map<String, String> row = mServer.row("deals", r.p("product_id"));
		if (row == null) {
			return failure("该团购不能购买");
		}
		if (!r.p("mobile").matches("1\\d{10}")) {
			return failure("请填写正确的手机号");
		}
		Order o = mOrders.get(r.p("orderNo"));
		if (o == null || !o.user.equals(user) || o.status != UNPAID) {
			o = new Order();
			o.no = StubServer.day(0, "yyMMdd") + (100000 + mOrders.size() + 1);
			o.user = user;
			o.created = now();
		}
		o.deal = row;
		o.count = r.i("count", 0);
		o.unit = unitPrice(row, r.p("product_package_id"), o);
		if (o.count < 1 || o.unit < 0) {
			return failure("请选择套餐和数量");
		}
		if (r.i("total_price", -1) != o.unit * o.count) {
			return failure("价格已变化，请重新下单");
		}
		o.couponNo = "";
		o.couponPrice = o.couponType = 0;
		if (!r.p("coupon_code").isEmpty()) {
			Map<String, String> c = coupon(user, r.p("coupon_code"));
			if (c == null) {
				return failure("优惠券不可用");
			}
			o.couponNo = c.get("voucherCode");
			o.couponPrice = StubServer.num(c, "voucherValue");
			o.couponType = StubServer.num(c, "type");
		}
		int all = o.unit * o.count;
		o.total = Math.max(0, o.couponNo.isEmpty() ? all : o.couponType == 1 ? Math.min(all, o.couponPrice) : all - o.couponPrice);
		o.mobile = r.p("mobile");
		o.payMethod = r.i("pay_method", 0);
		o.statusTime = now();
		if (o.total == 0) {
			paid(o);
		}
		mOrders.put(o.no, o);
		return Json.obj("successful", "1", "order_info", Json.obj("order_no", o.no, "subject", row.get("title"), "total_fee", o.total));
	}

	/** The package's price, else the price the deal's answer shows (payInfo.price, else price); -1 for an unknown package. */
	private int unitPrice(Map<String, String> deal, String suitId, Order o) {
		o.suitId = suitId;
		o.suitName = "";
		if (!suitId.isEmpty()) {
			for (Map<String, String> s : mServer.table("suits")) {
				if (s.get("suitId").equals(suitId) && s.get("dealId").equals(deal.get("id"))) {
					o.suitName = s.get("name");
					return StubServer.num(s, "price");
				}
			}
			return -1;
		}
		Map<String, Object> shown = new Deals(mServer).deal(deal);
		Object info = shown.get("payInfo");
		if (info instanceof Map && ((Map<?, ?>) info).get("price") instanceof Number && ((Number) ((Map<?, ?>) info).get("price")).intValue() != -1) {
			return ((Number) ((Map<?, ?>) info).get("price")).intValue();
		}
		return (int) ((Number) shown.get("price")).doubleValue();
	}

	private void paid(Order o) {
		o.status = PAID;
		o.payTime = o.statusTime = now();
		o.code = String.valueOf(Math.abs((long) (o.no + o.user).hashCode()) % 9000000000L + 1000000000L);
	}

	/**
	 * POST PAY_URL (user_id access_token order_no pay_method client_pay_type): what the pay service of
	 * pay_method needs for the user's unpaid order; the order is then being paid by that method.
	 */
	private Object pay(StubServer.Req r) {
		Order o = order(r);
		if (o == null) {
			return failure("订单不存在");
		}
		if (o.status != UNPAID) {
			return failure("订单已支付");
		}
		String subject = o.deal.get("title"), fee = yuan(o.total), notify = mPay.get("notifyUrl");
		Map<String, Object> answer = Json.obj("successful", "1");
		switch (r.i("pay_method", 0)) {
		case 1:
			String partner = mPay.get("alipay.partner"), seller = mPay.get("alipay.seller");
			Map<String, Object> info = Json.obj("partner", partner, "seller", seller, "out_trade_no", o.no, "subject", subject,
					"body", subject + " x" + o.count, "total_fee", fee, "notify_url", notify);
			if ("2".equals(r.p("client_pay_type"))) {
				answer.put("seller_account_name", seller);
				answer.put("call_back_url", mPay.get("callbackUrl"));
				answer.put("md5_key", mPay.get("alipay.md5Key"));
			} else {
				info.put("sign", md5(o.no + fee + mPay.get("alipay.md5Key")));
				info.put("sign_type", "MD5");
				answer.put("pub_key", mAlipayPublicKey);
			}
			answer.put("payment_info", info);
			break;
		case 2:
		case 3:
			String xml = "<order><no>" + o.no + "</no><amount>" + o.total + "</amount><sp>" + mPay.get("unionpay.spId") + "</sp></order>";
			answer.put("payment_info", Json.obj("xmlData", xml, "sp_id", mPay.get("unionpay.spId"),
					"sys_provider", mPay.get("unionpay.sysProvider")));
			answer.put("successful", 1);
			break;
		case 7:
			answer.put("call_back_url", mPay.get("callbackUrl"));
			answer.put("payment_info", Json.obj("token_id", md5("tenpay" + o.no + fee), "bargainor_id", mPay.get("tenpay.bargainor")));
			break;
		case 10:
			String nonce = md5(o.no + System.nanoTime()).substring(0, 16), time = String.valueOf(System.currentTimeMillis() / 1000);
			answer.put("payment_info", Json.obj("partnerid", mPay.get("weixin.partner"), "prepayid", "wx" + o.no, "noncestr", nonce,
					"timestamp", time, "package", "Sign=WXPay", "sign", md5(o.no + nonce + time).toUpperCase()));
			break;
		default:
			return failure("不支持该支付方式");
		}
		o.paying = r.i("pay_method", 0);
		return answer;
	}

	/** POST SEND_ORDER_LOG (user_id access_token order_no): the app reports the payment of an order it sent to pay. */
	private Object payLog(StubServer.Req r) {
		Order o = order(r);
		if (o == null || o.status == UNPAID && o.paying == 0) {
			return failure("订单未支付");
		}
		if (o.status == UNPAID) {
			o.payMethod = o.paying;
			paid(o);
		}
		return Json.obj("successful", "1");
	}

	/** GET BASE_URL_PAY orders/get_client_pay_result_desc?value=0&order_no: the text shown after paying (value=1: after failing). */
	private Object payResult(StubServer.Req r) {
		Order o = mOrders.get(r.p("order_no"));
		if ("1".equals(r.p("value")) || o == null) {
			return Json.obj("result", "支付未完成，订单可在#我的订单#中继续支付", "rebateMsg", "");
		}
		if (o.status == UNPAID) {
			return Json.obj("result", "订单处理中，请稍后在我的订单中查看", "rebateMsg", "");
		}
		String phone = o.mobile.substring(0, 3) + "****" + o.mobile.substring(7);
		return Json.obj("result", "券码已发送到#" + phone + "#", "rebateMsg", o.couponNo.isEmpty() ? "" : "已使用优惠券" + o.couponNo);
	}

	private static String statusDesc(int status) {
		return status == UNPAID ? "待付款" : status == PAID ? "未消费" : status == USED ? "已消费" : "退款中";
	}

	/** An order as MyOrderParser reads it (shape ORDER). */
	private Map<String, Object> json(Order o) {
		Map<String, String> shop = mServer.row("shops", o.deal.get("shopId"));
		Map<String, String> site = mServer.row("sites", o.deal.get("siteId"));
		boolean paid = o.status != UNPAID;
		return Json.obj("orderNo", o.no, "dealId", o.deal.get("id"), "shopId", o.deal.get("shopId"), "productName", o.deal.get("title"),
				"content", o.deal.get("title"), "img", StubServer.img(o.deal, 120, 90), "productNum", o.count, "productPrice", (double) o.unit,
				"total", (double) o.unit * o.count, "payment", o.total, "mobile", o.mobile, "payMethod", o.payMethod, "daiGouType", 0,
				"productPackageId", o.suitId, "productPackageName", o.suitName, "productPackagePrice", o.suitId.isEmpty() ? 0 : o.unit,
				"couponNo", o.couponNo, "couponPrice", o.couponPrice, "voucherType", o.couponType, "createTime", o.created,
				"clientOrderStatus", o.status, "clientOrderStatusDesc", statusDesc(o.status), "orderStatusTime", o.statusTime,
				"payTime", o.payTime, "code", o.code, "orderProcess", 1, "clientMarkUsed", o.status == USED ? 1 : 0,
				"expireTime", StubServer.day(StubServer.num(o.deal, "left") + 30, "yyyy-MM-dd") + " 23:59:59",
				"refund", paid ? 1 : 0, "refundDescription", Arrays.asList("随时退", "过期退"), "refundUrl", "",
				"tel", shop == null ? "" : shop.get("tel"), "supplier", site == null ? "" : site.get("name"));
	}

	/**
	 * GET MY_ORDER_URL (userId access_token clientOrderStatus: 0 all, 1 unpaid, 2 paid, 3 used, 4 refunds;
	 * or client_mark_used; page from 1, pageSize): {total, hasNext, data} of the user's orders, newest first.
	 */
	private Object list(StubServer.Req r) {
		String user = user(r);
		if (user == null) {
			return StubServer.Reply.json(401, Json.obj("message", "请先登录"));
		}
		int filter = r.i("clientOrderStatus", 0);
		int[] states = { 0, UNPAID, PAID, USED, REFUNDING };
		List<Order> mine = new ArrayList<Order>();
		synchronized (mOrders) {
			for (Order o : mOrders.values()) {
				if (o.user.equals(user) && (filter <= 0 || filter >= states.length || o.status == states[filter])
						&& (r.p("client_mark_used").isEmpty() || r.i("client_mark_used", 0) == (o.status == USED ? 1 : 0))) {
					mine.add(0, o);
				}
			}
		}
		int page = r.i("page", 1), size = r.i("pageSize", 0);
		List<Object> data = new ArrayList<Object>();
		for (Order o : StubServer.page(mine, page - 1, size)) {
			data.add(json(o));
		}
		return Json.obj("total", mine.size(), "hasNext", size > 0 && page * size < mine.size(), "data", data);
	}

	/** GET MY_ORDER_DETAIL_URL (orderNo userId access_token): {data:[ORDER]}, empty when it isn't the user's. */
	private Object detail(StubServer.Req r) {
		Order o = order(r);
		return Json.obj("data", o == null ? Collections.emptyList() : Collections.singletonList(json(o)));
	}

	/** GET ORDER_CONSUME / ORDER_DELETE (user_id order_no access_token): a paid order becomes used; an order not being refunded is deleted. */
	private Object change(StubServer.Req r) {
		Order o = order(r);
		if (o == null) {
			return Json.obj("successful", 0, "error_msg", "订单不存在");
		}
		if ("set_used".equals(r.groups.group(1))) {
			if (o.status != PAID) {
				return Json.obj("successful", 0, "error_msg", "该订单不能标记为已消费");
			}
			o.status = USED;
		} else {
			if (o.status == REFUNDING) {
				return Json.obj("successful", 0, "error_msg", "退款中的订单不能删除");
			}
			mOrders.remove(o.no);
		}
		o.statusTime = now();
		return Json.obj("successful", 1, "error_msg", "");
	}

	/** POST POST_ORDER_REFUND (user_id access_token order_no reason [bank_card_number bank_name]): a paid, unused order is refunded. */
	private Object refund(StubServer.Req r) {
		Order o = order(r);
		if (o == null || o.status != PAID) {
			return Json.obj("error_code", "1", "error_msg", "该订单不能退款");
		}
		if (r.p("reason").trim().isEmpty() || o.payMethod == 3 && r.p("bank_card_number").isEmpty()) {
			return Json.obj("error_code", "2", "error_msg", "请填写退款原因和收款账户");
		}
		o.status = REFUNDING;
		o.statusTime = now();
		return Json.obj("error_code", "0", "error_msg", "");
	}

	/** GET COUPON_CHECK_URL (user_id ... select_type qcode): the user's coupon of that code (status 0), or status 1 and msg. */
	private Object checkCoupon(StubServer.Req r) {
		Map<String, String> c = coupon(r.p("user_id"), r.p("qcode"));
		if (c == null) {
			return Json.obj("status", 1, "msg", "优惠码无效或已使用");
		}
		int expire = StubServer.num(c, "expireDays");
		return Json.obj("status", 0, "coupon_no", c.get("voucherCode"), "save_on", StubServer.num(c, "voucherValue"),
				"type", StubServer.num(c, "type"), "scope_desc", c.get("scopeDesc"), "limit_des", c.get("limitDes"),
				"start_time", StubServer.day(-StubServer.num(c, "startDays"), "yyyy-MM-dd"), "end_date", StubServer.day(expire, "yyyy-MM-dd"),
				"sendChannel", StubServer.num(c, "sendChannel"), "send_channel_desc", c.get("sendChannelDesc"),
				"select_type", r.i("select_type", 0), "soon_to_expire", expire <= 3);
	}

	/** GET DEAL_SUIT_URL?deal_id: bare array of the deal's packages [{name, price, mis_suit_id}]. */
	private Object suits(StubServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> s : mServer.table("suits")) {
			if (s.get("dealId").equals(r.p("deal_id"))) {
				list.add(Json.obj("name", s.get("name"), "price", StubServer.num(s, "price"), "mis_suit_id", s.get("suitId")));
			}
		}
		return list;
	}

	/**
	 * GET RECOMMEND_RUL order_category=<tagId>: the bought deal's category and its sibling categories
	 * (same parent), 5 shops each, within 5 km.
	 */
	private Object recommend(StubServer.Req r) {
		Map<String, String> cat = mServer.row("categories", r.p("order_category"));
		List<Object> cats = new ArrayList<Object>();
		for (Map<String, String> c : mServer.table("categories")) {
			if (cat != null && (c == cat || !"0".equals(cat.get("parentId")) && c.get("parentId").equals(cat.get("parentId")))) {
				cats.add(Json.obj("category_id", c.get("id"), "counts", "5"));
			}
		}
		return Json.obj("recommend_category", cats, "shop_range", 5.0);
	}

	/**
	 * The Alipay web gateway's order call (service alipay.wap.trade.create.direct, form format partner
	 * req_data req_id sec_id service v sign): with the merchant's MD5 signature right and the order unpaid,
	 * res_data holds a request token for the pay page; else res_error.
	 */
	private Object wapGateway(StubServer.Req r) throws Exception {
		StringBuilder signed = new StringBuilder();
		for (String key : new String[] { "format", "partner", "req_data", "req_id", "sec_id", "service", "v" }) {
			signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(r.p(key));
		}
		Matcher no = Pattern.compile("<out_trade_no>(\\w+)</out_trade_no>").matcher(r.p("req_data"));
		Order o = no.find() ? mOrders.get(no.group(1)) : null;
		String xml;
		if (!r.p("sign").equals(md5(signed + mPay.get("alipay.md5Key"))) || o == null || o.status != UNPAID) {
			xml = "res_error=" + URLEncoder.encode("<err><code>0005</code><msg>invalid order</msg></err>", "UTF-8");
		} else {
			xml = "res_data=" + URLEncoder.encode("<direct_trade_create_res><request_token>" + md5("wap" + o.no)
					+ "</request_token></direct_trade_create_res>", "UTF-8");
		}
		String body = "partner=" + r.p("partner") + "&req_id=" + r.p("req_id") + "&" + xml + "&sec_id=MD5&service=" + r.p("service") + "&v=2.0";
		return new StubServer.Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

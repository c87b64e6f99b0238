/*
 * Stand-in server (stubs/server): the deal endpoints of the app's servers: a deal's detail (also under
 * the limit-buy path), deal lists by ids, category or keyword, the shops of a deal, favourites, the
 * coupons a user may use on a deal, limit-buy tabs and their deals, topic items of the home banners,
 * and the discount ("Zhe") channel. Answers come from the data files and the server's users.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Deals {
	static final String ZHE_DATA = "m.api.discountsite.example";
	private final StubServer mServer;

	Deals(StubServer server) {
		mServer = server;
	}

	static void register(StubServer s) {
		Deals d = new Deals(s);
		s.route(StubServer.BASE, "/(?:v4/deals|v3/wireless_deals)/(\\d+)", d::detail);
		s.route(StubServer.BASE, "/v[34]/deals", d::list);
		s.route(StubServer.BASE, "/v3/child_shops", d::shops);
		s.route(StubServer.BASE, "/v3/favorites(?:/(\\d+))?", d::favorite);
		s.route(StubServer.BASE, "/v4/favorites/ids", r -> new ArrayList<String>(d.favorites(r)));
		s.route(StubServer.BASE, "/coupons-api/get-valid-coupons.json", d::coupons);
		s.route(StubServer.BASE, "/tuan800/api/v3/SpecOfferCategoryV2/", d::limitBuyTabs);
		s.route(StubServer.BASE, "/v3/wireless_deals", d::limitBuyDeals);
		s.route(StubServer.M_API, "/tuan800/api/v3/ZheTags/", d::zheTags);
		s.route(ZHE_DATA, "/tao800/prdofcategory.json", d::zheDeals);
	}

	/** The detail row of a deal (deal_details.tsv), or the defaults: bought in the app with the pay plugin. */
	private Map<String, String> details(String dealId) {
		for (Map<String, String> row : mServer.table("deal_details")) {
			if (row.get("dealId").equals(dealId)) {
				return row;
			}
		}
		Map<String, String> buyInApp = new HashMap<String, String>();
		buyInApp.put("canBuy", "1");
		buyInApp.put("payType", "1");
		buyInApp.put("selectedType", "0");
		buyInApp.put("notice", "");
		return buyInApp;
	}

	private List<Map<String, String>> branches(String dealId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : mServer.table("branches")) {
			if (b.get("dealId").equals(dealId)) {
				list.add(b);
			}
		}
		return list;
	}

	private static Map<String, Object> shop(Map<String, String> shop) {
		return Json.obj("id", shop.get("id"), "name", shop.get("name"), "address", shop.get("address"),
				"latitude", StubServer.dbl(shop, "lat"), "longitude", StubServer.dbl(shop, "lng"),
				"tels", Collections.singletonList(shop.get("tel")));
	}

	/** A shop (SHOP) with what its deals give: their count, prices (in fen), the latest deal, its category and when it began. */
	Map<String, Object> shop(Map<String, String> shop, List<Map<String, String>> deals) {
		Map<String, String> latest = null;
		long min = 0, max = 0;
		for (Map<String, String> deal : deals) {
			long price = Math.round(StubServer.dbl(deal, "price") * 100);
			min = latest == null ? price : Math.min(min, price);
			max = Math.max(max, price);
			latest = latest == null || StubServer.num(deal, "began") < StubServer.num(latest, "began") ? deal : latest;
		}
		Map<String, Object> json = shop(shop);
		json.put("dealsCount", String.valueOf(deals.size()));
		json.put("minPrice", min);
		json.put("maxPrice", max);
		if (latest != null) {
			Map<String, String> tag = mServer.row("categories", latest.get("tagId"));
			json.put("lastDealTime", StubServer.day(-StubServer.num(latest, "began"), "yyyy-MM-dd") + "T10:00:00");
			json.put("tag", Json.obj("id", StubServer.num(latest, "tagId"), "name", tag == null ? "" : tag.get("name")));
			json.put("deal", Json.obj("id", StubServer.num(latest, "id"), "imgSmall", StubServer.img(latest, 120, 90),
					"imgNormal", StubServer.img(latest, 320, 200), "imgBig", StubServer.img(latest, 640, 400)));
		}
		return json;
	}

	/** A deal as DealParser.parser reads it (shape DEAL); prices in fen, as the screens divide them by 100. */
	Map<String, Object> deal(Map<String, String> row) {
		String id = row.get("id");
		Map<String, String> shop = mServer.row("shops", row.get("shopId"));
		Map<String, String> site = mServer.row("sites", row.get("siteId"));
		Map<String, String> more = details(id);
		double price = StubServer.dbl(row, "price"), list = StubServer.dbl(row, "listPrice");
		String page = "http://m.dealsite.example/deal?id=" + id;
		Map<String, Object> deal = Json.obj("id", StubServer.num(row, "id"), "tagId", StubServer.num(row, "tagId"),
				"title", row.get("title"), "imgSmall", StubServer.img(row, 120, 90), "imgNormal", StubServer.img(row, 320, 200),
				"imgBig", StubServer.img(row, 640, 400), "price", Math.round(price * 100), "listPrice", Math.round(list * 100),
				"discount", String.format("%.1f", price * 10 / list), "salesVolume", StubServer.num(row, "salesVolume"),
				"beginTime", StubServer.day(-StubServer.num(row, "began"), "yyyy-MM-dd"),
				"expireDate", StubServer.day(StubServer.num(row, "left") + 30, "yyyy-MM-dd"),
				"closeTime", StubServer.day(StubServer.num(row, "left"), "yyyy-MM-dd") + " 23:59:59",
				"notice", more.get("notice"), "canBuy", StubServer.num(more, "canBuy"), "payType", more.get("payType"),
				"selectedType", StubServer.num(more, "selectedType"), "shopsCount", 1 + branches(id).size(),
				"todayDeal", StubServer.num(row, "began") == 0 ? "1" : "0", "supportCoupons", true,
				"shareUrl", page, "wapUrl", page + "&view=wap", "dealUrl", page, "url", page, "orderUrl", page + "&step=order");
		Orders.payInfo(mServer, deal);
		if (site != null) {
			deal.put("siteName", site.get("name"));
			deal.put("site", Json.obj("id", site.get("id"), "name", site.get("name"), "siteUrl", site.get("siteUrl"),
					"logoUrl", StubServer.img(site, 120, 60)));
		}
		if (shop != null) {
			deal.put("shopId", shop.get("id"));
			deal.put("shopName", shop.get("name"));
			deal.put("shopLatitude", StubServer.dbl(shop, "lat"));
			deal.put("shopLongitude", StubServer.dbl(shop, "lng"));
			deal.put("shop", shop(shop));
		}
		return deal;
	}

	/** GET DEAL_BUY_ID{id} (and the limit-buy path v3/wireless_deals/{id}): {deal}; 404 for a deal that isn't there. */
	private Object detail(StubServer.Req r) {
		Map<String, String> row = mServer.row("deals", r.groups.group(1));
		if (row == null) {
			return StubServer.Reply.json(404, Json.obj("message", "no deal " + r.groups.group(1)));
		}
		return Json.obj("deal", deal(row));
	}

	/** One page (page/pageset, from 1) of deals as {deals, _metadata:{totalPages, links:{next}}}. */
	private Object page(StubServer.Req r, List<Map<String, String>> rows) {
		List<Object> deals = new ArrayList<Object>();
		for (Map<String, String> row : rows) {
			deals.add(deal(row));
		}
		return StubServer.page(r, "deals", deals);
	}

	/**
	 * GET DEAL_LIST_URL / TOPIC_DEAL_LIST_URL: the deals on sale in cityId (all cities when absent), kept
	 * by ids (in the order given), tagId (categories and their children), q (title, shop or category
	 * name), purchase=true (bought in the app) and today=true (began today); the older screens send the
	 * category as categoryId (-1 and 0: any) and a site as siteId.
	 */
	Object list(StubServer.Req r) {
		List<Map<String, String>> rows = mServer.dealsOnSale(r.cityId());
		List<Map<String, String>> kept = new ArrayList<Map<String, String>>();
		List<String> ids = r.p("ids").isEmpty() ? null : Arrays.asList(r.p("ids").split(","));
		String tag = r.p("tagId").isEmpty() && !r.p("categoryId").matches("-1|0") ? r.p("categoryId") : r.p("tagId");
		List<String> tags = tag.isEmpty() ? null : Arrays.asList(tag.split(","));
		for (Map<String, String> deal : rows) {
			Map<String, String> shop = mServer.row("shops", deal.get("shopId"));
			Map<String, String> cat = mServer.row("categories", deal.get("tagId"));
			String text = deal.get("title") + (shop == null ? "" : shop.get("name")) + (cat == null ? "" : cat.get("name"));
			if ((ids == null || ids.contains(deal.get("id"))) && (tags == null || mServer.inCategories(deal, tags))
					&& text.contains(r.p("q")) && (!"true".equals(r.p("today")) || StubServer.num(deal, "began") == 0)
					&& (r.p("siteId").isEmpty() || r.p("siteId").equals(deal.get("siteId")))
					&& (!"true".equals(r.p("purchase")) || "1".equals(details(deal.get("id")).get("canBuy")))) {
				kept.add(deal);
			}
		}
		if (ids != null) {
			Collections.sort(kept, (a, b) -> ids.indexOf(a.get("id")) - ids.indexOf(b.get("id")));
		}
		return page(r, kept);
	}

	/** GET SHOPS_COUNT_LIST_URL?dealId: {hasNext, shops}: the deal's shop, then its branches. */
	private Object shops(StubServer.Req r) {
		Map<String, String> deal = mServer.row("deals", r.p("dealId"));
		List<Object> shops = new ArrayList<Object>();
		if (deal != null) {
			shops.add(shop(mServer.row("shops", deal.get("shopId"))));
			for (Map<String, String> b : branches(deal.get("id"))) {
				shops.add(shop(b));
			}
		}
		return Json.obj("hasNext", false, "shops", shops);
	}

	/** The favourite deal ids of the request's user (session cookie), kept in the server's memory. */
	private Set<String> favorites(StubServer.Req r) {
		String user = mServer.userId(r);
		return user.isEmpty() ? Collections.<String>emptySet() : StubServer.ids(mServer.mFavorites, user);
	}

	/**
	 * POST ADD_FAVORITE_URL form dealId: status 201 added, 409 already a favourite, 404 no such deal;
	 * DELETE REMOVE_FAVORITE{dealId}: 200 removed, 409 not a favourite. 401 without a session.
	 */
	private Object favorite(StubServer.Req r) {
		if (mServer.userId(r).isEmpty()) {
			return StubServer.Reply.json(401, Json.obj("status", 401, "message", "请先登录"));
		}
		Set<String> favorites = favorites(r);
		if ("DELETE".equals(r.method) && r.groups.group(1) != null) {
			return favorites.remove(r.groups.group(1)) ? Json.obj("status", 200, "message", "已取消收藏")
					: Json.obj("status", 409, "message", "未收藏");
		}
		if (mServer.row("deals", r.p("dealId")) == null) {
			return Json.obj("status", 404, "message", "团购不存在");
		}
		return favorites.add(r.p("dealId")) ? Json.obj("status", 201, "message", "已收藏") : Json.obj("status", 409, "message", "已收藏过");
	}

	/**
	 * GET COUPON_LIST_URL?user_id&product_id&select_type...: {select_type, coupons:[COUPON]}, the user's
	 * usable coupons; a CPS deal (select type 4) is bought in the app (type 0) when the user has one.
	 */
	private Object coupons(StubServer.Req r) {
		String user = mServer.userId(r);
		List<Object> coupons = new ArrayList<Object>();
		for (Map<String, String> c : mServer.table("coupons")) {
			int expire = StubServer.num(c, "expireDays");
			if (c.get("userId").equals(user) && !"1".equals(c.get("used")) && expire >= 0) {
				coupons.add(Json.obj("scope_desc", c.get("scopeDesc"), "coupon_no", c.get("voucherCode"),
						"start_time", StubServer.day(-StubServer.num(c, "startDays"), "yyyy-MM-dd"),
						"end_date", StubServer.day(expire, "yyyy-MM-dd"), "save_on", StubServer.num(c, "voucherValue"), "status", 0,
						"sendChannel", StubServer.num(c, "sendChannel"), "send_channel_desc", c.get("sendChannelDesc"),
						"type", StubServer.num(c, "type"), "limit_des", c.get("limitDes"), "soon_to_expire", expire <= 3));
			}
		}
		int type = r.i("select_type", 0);
		return Json.obj("select_type", type == 4 && !coupons.isEmpty() ? 0 : type, "coupons", coupons);
	}

	/** GET LIMIT_BUY_TAB_URL?cityid: {objects:[{url, url_v6, name, attribute, category}]}: the tabs that have deals in the city. */
	private Object limitBuyTabs(StubServer.Req r) {
		List<Object> tabs = new ArrayList<Object>();
		for (Map<String, String> tab : mServer.table("limit_buy")) {
			if (!limitBuy(r.cityId(), tab).isEmpty()) {
				List<Object> cats = new ArrayList<Object>();
				for (String c : tab.get("categories").split(",")) {
					cats.add(Json.obj("categoryid", c));
				}
				String url = "http://" + StubServer.BASE + "/v3/wireless_deals?tab=" + tab.get("attribute");
				tabs.add(Json.obj("url", url, "url_v6", url, "name", tab.get("name"), "attribute", tab.get("attribute"), "category", cats));
			}
		}
		return Json.obj("objects", tabs);
	}

	private List<Map<String, String>> limitBuy(int city, Map<String, String> tab) {
		List<Map<String, String>> deals = new ArrayList<Map<String, String>>();
		for (Map<String, String> deal : mServer.dealsOnSale(city)) {
			if (mServer.inCategories(deal, Arrays.asList(tab.get("categories").split(",")))) {
				deals.add(deal);
			}
		}
		return deals;
	}

	/** GET LIMIT_BUY_DATA_URL?cityid&tab + page/pageset: the tab's deals in the city. */
	private Object limitBuyDeals(StubServer.Req r) {
		for (Map<String, String> tab : mServer.table("limit_buy")) {
			if (tab.get("attribute").equals(r.p("tab"))) {
				return page(r, limitBuy(r.cityId(), tab));
			}
		}
		return page(r, new ArrayList<Map<String, String>>());
	}

	/** GET ZHE_CATEGORY_TAB_URL: {objects:[{name, tagid, urlname, description}]}. */
	private Object zheTags(StubServer.Req r) {
		List<Object> tags = new ArrayList<Object>();
		for (Map<String, String> t : mServer.table("zhe_tags")) {
			tags.add(Json.obj("name", t.get("name"), "tagid", t.get("tagid"), "urlname", t.get("urlname"), "description", t.get("description")));
		}
		return Json.obj("objects", tags);
	}

	/**
	 * GET ZHE_CATEGORY_DATA_URL?url_name + page/per_page_count: bare array of ZHE_DEAL, newest first:
	 * a tag's items (by its urlname), "baoyou" the free-shipping items, anything else all items.
	 */
	private Object zheDeals(StubServer.Req r) {
		String tag = null;
		for (Map<String, String> t : mServer.table("zhe_tags")) {
			if (t.get("urlname").equals(r.p("url_name"))) {
				tag = t.get("tagid");
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> z : mServer.table("zhe_deals")) {
			if (tag != null ? tag.equals(z.get("tagid")) : !"baoyou".equals(r.p("url_name")) || "1".equals(z.get("baoyou"))) {
				rows.add(z);
			}
		}
		rows.sort((a, b) -> StubServer.num(a, "began") - StubServer.num(b, "began"));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> z : StubServer.page(rows, r.i("page", 1) - 1, r.i("per_page_count", 0))) {
			String page = "http://m.discountsite.example/deal/" + z.get("id");
			items.add(Json.obj("id", z.get("id"), "title", z.get("title"), "price", StubServer.num(z, "price"),
					"list_price", StubServer.num(z, "listPrice"), "today", StubServer.num(z, "began") == 0 ? 1 : 0,
					"baoyou", "1".equals(z.get("baoyou")), "wap_url", page + "?view=wap", "deal_url", page,
					"begin_time", StubServer.day(-StubServer.num(z, "began"), "yyyy-MM-dd"), "tao_tag_id", z.get("tagid"),
					"image_url", Json.obj("small", StubServer.img(z, 120, 120), "normal", StubServer.img(z, 240, 240),
							"big", StubServer.img(z, 480, 480))));
		}
		return items;
	}

	/** The items of a topic banner (topic_items.tsv) as TOPIC_ITEM. */
	static List<Object> topicItems(StubServer s, String bannerId) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> t : s.table("topic_items")) {
			if (t.get("bannerId").equals(bannerId)) {
				items.add(Json.obj("type", t.get("type"), "rule", t.get("rule"), "title", t.get("title")));
			}
		}
		return items;
	}
}

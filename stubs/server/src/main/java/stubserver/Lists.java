/*
 * Stand-in server (stubs/server): the list endpoints of the app's servers: the shops with deals on sale
 * in a city, near a position or for a keyword (v4 shops, nearby, search), the deals of a site or of a
 * shop, hot categories, keyword suggestions, and following shops. Every list is computed from the deals
 * on sale that pass the filters the app sends; follows are the server's state of each user.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Lists {
	/** The host of KEY_WORD_SEARCH_URL (BASE_URL_PAY). */
	static final String PAY = "203.0.113.20:8131";
	/** The radii (km) autoDistance widens to, as the app's distance choices offer them. */
	private static final double[] RADII = { 0.5, 1, 2, 3, 5, 10 };
	private final StubServer mServer;
	private final Deals mDeals;

	private Lists(StubServer server) {
		mServer = server;
		mDeals = new Deals(server);
	}

	static void register(StubServer s) {
		Lists l = new Lists(s);
		s.route(StubServer.BASE, "/v4/(?:shops|nearby|search)", l::shops);
		s.route(StubServer.BASE, "/v4/(sites|shops)/(\\d+)/deals", l::deals);
		s.route(StubServer.BASE, "/tuan800/api/v3/HotCategory/", r -> l.hotCategories());
		s.route(PAY, "/v4/suggest", l::suggest);
		s.route(StubServer.BASE, "/v3/shop_concerns(?:/(\\d+))?", l::follow);
		s.route(StubServer.BASE, "/v4/concerns/ids", r -> l.followed(r));
	}

	/** Deals of one shop (or one deal) that passed the filters, with what the lists sort by. */
	private class Group {
		final Map<String, String> shop;
		final List<Map<String, String>> deals = new ArrayList<Map<String, String>>();
		long min = Long.MAX_VALUE, max, sales;
		int began = Integer.MAX_VALUE;
		double km;

		Group(Map<String, String> shop, StubServer.Req r) {
			this.shop = shop;
			km = position(r) == null ? 0 : StubServer.km(shop, position(r)[0], position(r)[1]);
		}

		void add(Map<String, String> deal) {
			deals.add(deal);
			min = Math.min(min, cents(deal, "price"));
			max = Math.max(max, cents(deal, "price"));
			sales += StubServer.num(deal, "salesVolume");
			began = Math.min(began, StubServer.num(deal, "began"));
		}
	}

	private static long cents(Map<String, String> row, String key) {
		return Math.round(StubServer.dbl(row, key) * 100);
	}

	private static List<String> ids(String commaList) {
		return commaList.trim().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(commaList.split(","));
	}

	/** latitude, longitude of the request, or null. */
	private static double[] position(StubServer.Req r) {
		try {
			return new double[] { Double.parseDouble(r.p("latitude")), Double.parseDouble(r.p("longitude")) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distance(StubServer.Req r) {
		try {
			return Double.parseDouble(r.p("distance"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The keyword is in the deal's title, its shop's name or its category's name. */
	private boolean hasWord(Map<String, String> deal, String q) {
		Map<String, String> shop = mServer.row("shops", deal.get("shopId"));
		Map<String, String> cat = mServer.row("categories", deal.get("tagId"));
		String text = deal.get("title") + (shop == null ? "" : shop.get("name")) + (cat == null ? "" : cat.get("name"));
		return text.toLowerCase().contains(q.trim().toLowerCase());
	}

	private boolean canBuy(Map<String, String> deal) {
		for (Map<String, String> d : mServer.table("deal_details")) {
			if (d.get("dealId").equals(deal.get("id"))) {
				return !"0".equals(d.get("canBuy"));
			}
		}
		return true;
	}

	/**
	 * The deals on sale (in cityId when sent) that pass the list filters: areaId (a district or one of
	 * its business areas; 0 and -1: any), minPrice/maxPrice (in cents), today, purchase, q, a site or shop of the path,
	 * distance (km) from latitude/longitude (radius 0: any), and, with tags, tagId, excludeTagIds and
	 * tagAttrIds.
	 */
	private List<Map<String, String>> filtered(StubServer.Req r, double radius, boolean tags) {
		List<Map<String, String>> kept = new ArrayList<Map<String, String>>();
		List<String> tagIds = ids(r.p("tagId")), excluded = ids(r.p("excludeTagIds")), attrs = ids(r.p("tagAttrIds"));
		double[] at = position(r);
		String kind = r.groups.groupCount() > 0 ? r.groups.group(1) : null;
		for (Map<String, String> deal : mServer.dealsOnSale(r.cityId())) {
			Map<String, String> shop = mServer.row("shops", deal.get("shopId"));
			Map<String, String> area = shop == null ? null : mServer.row("areas", shop.get("areaId"));
			String areaId = r.p("areaId").matches("-?[01]?") ? "" : r.p("areaId");
			long price = cents(deal, "price");
			boolean pass = shop != null && (areaId.isEmpty() || shop.get("areaId").equals(areaId)
					|| area != null && area.get("parentId").equals(areaId))
					&& (r.p("minPrice").isEmpty() || price >= Double.parseDouble(r.p("minPrice")))
					&& (r.p("maxPrice").isEmpty() || price <= Double.parseDouble(r.p("maxPrice")))
					&& (!"true".equals(r.p("today")) || StubServer.num(deal, "began") == 0)
					&& (!"true".equals(r.p("purchase")) || canBuy(deal)) && hasWord(deal, r.p("q"))
					&& (kind == null || deal.get("sites".equals(kind) ? "siteId" : "shopId").equals(r.groups.group(2)))
					&& (radius <= 0 || at == null || StubServer.km(shop, at[0], at[1]) <= radius)
					&& (!tags || (tagIds.isEmpty() || mServer.inCategories(deal, tagIds)) && !mServer.inCategories(deal, excluded)
							&& (attrs.isEmpty() || !Collections.disjoint(attrs, ids(deal.get("attrs")))));
			if (pass) {
				kept.add(deal);
			}
		}
		return kept;
	}

	/** Groups the deals by shop (byShop) or one group a deal, sorted as sort asks; default: newest deals first. */
	private List<Group> groups(StubServer.Req r, List<Map<String, String>> deals, boolean byShop) {
		Map<String, Group> groups = new LinkedHashMap<String, Group>();
		for (Map<String, String> deal : deals) {
			String key = byShop ? deal.get("shopId") : deal.get("id");
			if (!groups.containsKey(key)) {
				groups.put(key, new Group(mServer.row("shops", deal.get("shopId")), r));
			}
			groups.get(key).add(deal);
		}
		List<Group> list = new ArrayList<Group>(groups.values());
		Comparator<Group> order;
		String sort = r.p("sort");
		if ("distance".equals(sort)) {
			order = (a, b) -> Double.compare(a.km, b.km);
		} else if ("salesVolume".equals(sort)) {
			order = (a, b) -> Long.compare(b.sales, a.sales);
		} else if ("price".equals(sort)) {
			order = (a, b) -> Long.compare(a.min, b.min);
		} else if ("priced".equals(sort)) {
			order = (a, b) -> Long.compare(b.max, a.max);
		} else {
			order = (a, b) -> a.began - b.began;
		}
		Collections.sort(list, order);
		return list;
	}

	/** {id: dealsCount} of each category (with its children) among the deals. */
	private List<Object> tagData(List<Map<String, String>> deals) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> deal : deals) {
			Map<String, String> cat = mServer.row("categories", deal.get("tagId"));
			for (String id : new String[] { deal.get("tagId"), cat == null ? "0" : cat.get("parentId") }) {
				if (!"0".equals(id)) {
					counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
				}
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			data.add(Json.obj("id", Integer.parseInt(e.getKey()), "dealsCount", e.getValue()));
		}
		return data;
	}

	/**
	 * GET ALL_SHOP_LIST_URL / NEARBY_SHOP_LIST_URL / SEARCH_SHOP_LIST_URL (all alike): the shops whose deals
	 * pass the filters, with tagdata (the counts by category) and distance, the radius used: with
	 * autoDistance=true a radius that finds no shops widens to the next one that does.
	 */
	private Object shops(StubServer.Req r) {
		double radius = distance(r);
		if ("true".equals(r.p("autoDistance")) && position(r) != null) {
			for (int i = 0; i < RADII.length && filtered(r, radius, true).isEmpty(); i++) {
				radius = Math.max(radius, RADII[i]);
			}
		}
		List<Object> shops = new ArrayList<Object>();
		for (Group g : groups(r, filtered(r, radius, true), true)) {
			shops.add(mDeals.shop(g.shop, g.deals));
		}
		Map<String, Object> answer = StubServer.page(r, "shops", shops);
		answer.put("tagdata", tagData(filtered(r, radius, false)));
		answer.put("distance", radius);
		return answer;
	}

	/**
	 * GET DEAL_SITE_LIST_URL{siteId}/deals and SHOP_POLY_DEALS{shopId}/deals: the deals that pass the
	 * filters, with tagdata and (for a shop) shop {dealsCount, minPrice, maxPrice}.
	 */
	private Object deals(StubServer.Req r) {
		List<Object> deals = new ArrayList<Object>();
		Group all = null;
		for (Group g : groups(r, filtered(r, distance(r), true), false)) {
			deals.add(mDeals.deal(g.deals.get(0)));
			all = all == null ? new Group(g.shop, r) : all;
			all.add(g.deals.get(0));
		}
		Map<String, Object> answer = StubServer.page(r, "deals", deals);
		answer.put("tagdata", tagData(filtered(r, distance(r), false)));
		if ("shops".equals(r.groups.group(1))) {
			answer.put("shop", Json.obj("dealsCount", String.valueOf(deals.size()), "minPrice", all == null ? 0 : all.min,
					"maxPrice", all == null ? 0 : all.max));
		}
		return answer;
	}

	/** GET GET_HOT_CATEGORY: {objects:[{category_id, name, parent_id}]}: the categories of the best-selling deals on sale, 6 at most. */
	private Object hotCategories() {
		final Map<String, Integer> sales = new HashMap<String, Integer>();
		for (Map<String, String> deal : mServer.dealsOnSale(0)) {
			Integer s = sales.get(deal.get("tagId"));
			sales.put(deal.get("tagId"), (s == null ? 0 : s) + StubServer.num(deal, "salesVolume"));
		}
		List<String> ids = new ArrayList<String>(sales.keySet());
		Collections.sort(ids, (a, b) -> sales.get(b) - sales.get(a));
		List<Object> objects = new ArrayList<Object>();
		for (String id : StubServer.page(ids, 0, 6)) {
			Map<String, String> cat = mServer.row("categories", id);
			if (cat != null) {
				objects.add(Json.obj("category_id", StubServer.num(cat, "id"), "name", cat.get("name"),
						"parent_id", StubServer.num(cat, "parentId")));
			}
		}
		return Json.obj("objects", objects);
	}

	/**
	 * GET KEY_WORD_SEARCH_URL?prefix&cityId&rows: [{word, count}]: the category names, shop names and deal
	 * titles of the city's deals on sale that hold the prefix, count = the deals the word finds, most first.
	 */
	private Object suggest(StubServer.Req r) {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		List<Map<String, String>> onSale = mServer.dealsOnSale(r.cityId());
		String prefix = r.p("prefix").trim().toLowerCase();
		for (Map<String, String> deal : onSale) {
			Map<String, String> shop = mServer.row("shops", deal.get("shopId"));
			Map<String, String> cat = mServer.row("categories", deal.get("tagId"));
			for (String word : new String[] { cat == null ? "" : cat.get("name"), shop == null ? "" : shop.get("name"),
					deal.get("title") }) {
				if (!prefix.isEmpty() && word.toLowerCase().contains(prefix) && !counts.containsKey(word)) {
					int n = 0;
					for (Map<String, String> d : onSale) {
						n += hasWord(d, word) ? 1 : 0;
					}
					counts.put(word, n);
				}
			}
		}
		List<String> words = new ArrayList<String>(counts.keySet());
		Collections.sort(words, (a, b) -> counts.get(b) - counts.get(a));
		List<Object> list = new ArrayList<Object>();
		for (String word : StubServer.page(words, 0, r.i("rows", 10))) {
			list.add(Json.obj("word", word, "count", counts.get(word)));
		}
		return list;
	}

	/**
	 * POST SHOP_ATTEND_URL (form shipKey=concern, shopId) follows a shop: status "201", or "409" when
	 * followed already; DELETE SHOP_CANCEL_ATTEND_URL{shopId} unfollows: "200", or "404" when not
	 * followed. Both need the session cookie ("401" without).
	 */
	private Object follow(StubServer.Req r) {
		String user = mServer.userId(r);
		if (user.isEmpty()) {
			return Json.obj("status", "401", "message", "请先登录");
		}
		Set<String> follows = StubServer.ids(mServer.mFollows, user);
		if ("DELETE".equals(r.method)) {
			return follows.remove(r.groups.group(1)) ? Json.obj("status", "200", "message", "已取消关注")
					: Json.obj("status", "404", "message", "未关注该商户");
		}
		if (mServer.row("shops", r.p("shopId")) == null) {
			return Json.obj("status", "400", "message", "没有该商户");
		}
		return follows.add(r.p("shopId")) ? Json.obj("status", "201", "message", "关注成功")
				: Json.obj("status", "409", "message", "已关注该商户");
	}

	/** GET ATTEND_SHOP_IDS_URL?shipKey=concern: the ids of the shops the session's user follows (none without a session). */
	private List<String> followed(StubServer.Req r) {
		String user = mServer.userId(r);
		if (user.isEmpty()) {
			return new ArrayList<String>();
		}
		Set<String> follows = StubServer.ids(mServer.mFollows, user);
		synchronized (follows) {
			return new ArrayList<String>(follows);
		}
	}
}

/*
 * Stand-in server (stubs/server): the endpoints of the older screens that nothing reachable starts
 * (site directory and site search, hot brands and their deals, a category's deals, deals near a position)
 * and the older passport hosts of their login and logout. Answers come from the data files: sites, deals
 * on sale in a city, shops.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Legacy {
	private final StubServer mServer;

	private Legacy(StubServer server) {
		mServer = server;
	}

	static void register(StubServer s) {
		Legacy l = new Legacy(s);
		s.route(StubServer.BASE, "/v3/sites", r -> l.sites(""));
		s.route("m.api.shop.example", "/mobile_api/android/get_sites", r -> StubServer.page(l.sites(r.p("q")), 0, r.i("pageset", 0)));
		s.route("m.api.groupbuy.example", "/mobile_api/android/get_deals_by_ids", l::dealsByIds);
		s.route("api.outlet.example", "/sub/chain12", l::brands);
		s.route("passport.groupbuy.example", "/m/sessions", s::session);
		s.route("passport.deals.example", "/m/sessions", s::session);
		s.route("m.api.shop.example", "/mobile_api/android/v2/deals", new Deals(s)::list);
		s.route(StubServer.BASE, "/v3/shops/nearby", l::nearby);
	}

	/**
	 * GET NEARBY_DEAL_LIST_URL?latitude&longitude&distance (km)&categoryId&excludeTagIds&sort&page&pageset:
	 * {total, shops:[SHOP + dealsCount, deal: DEAL with its price in yuan]}: the shops within the distance that have deals on sale in
	 * the category, each with its first such deal; sort distance: nearest first, price / priced: cheapest /
	 * dearest deal first, else most sold first.
	 */
	private Object nearby(StubServer.Req r) {
		Deals d = new Deals(mServer);
		double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
		double radius = r.p("distance").isEmpty() ? 0 : Double.parseDouble(r.p("distance"));
		Map<String, List<Map<String, String>>> byShop = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, String> deal : mServer.dealsOnSale(0)) {
			Map<String, String> shop = mServer.row("shops", deal.get("shopId"));
			if (shop != null && (radius <= 0 || StubServer.km(shop, lat, lng) <= radius)
					&& (r.p("categoryId").isEmpty() || mServer.inCategories(deal, Arrays.asList(r.p("categoryId"))))
					&& !mServer.inCategories(deal, Arrays.asList(r.p("excludeTagIds").split(",")))) {
				byShop.computeIfAbsent(shop.get("id"), k -> new ArrayList<Map<String, String>>()).add(deal);
			}
		}
		List<List<Map<String, String>>> groups = new ArrayList<List<Map<String, String>>>(byShop.values());
		String sort = r.p("sort");
		Comparator<List<Map<String, String>>> order = Comparator.comparingInt(g -> -sales(g));
		if ("distance".equals(sort)) {
			order = Comparator.comparingDouble(g -> StubServer.km(mServer.row("shops", g.get(0).get("shopId")), lat, lng));
		} else if ("price".equals(sort) || "priced".equals(sort)) {
			order = Comparator.comparingDouble(g -> ("price".equals(sort) ? 1 : -1) * StubServer.dbl(g.get(0), "price"));
		}
		groups.sort(order);
		List<Object> shops = new ArrayList<Object>();
		for (List<Map<String, String>> g : StubServer.page(groups, r.i("page", 1) - 1, r.i("pageset", 0))) {
			Map<String, Object> deal = d.deal(g.get(0));
			// this older list shows the price as sent: in yuan, not fen
			deal.put("price", StubServer.dbl(g.get(0), "price"));
			@SuppressWarnings("unchecked")
			Map<String, Object> shop = new LinkedHashMap<String, Object>((Map<String, Object>) deal.get("shop"));
			shop.put("dealsCount", String.valueOf(g.size()));
			shop.put("deal", deal);
			shops.add(shop);
		}
		return Json.obj("total", groups.size(), "shops", shops);
	}

	private static int sales(List<Map<String, String>> deals) {
		int n = 0;
		for (Map<String, String> deal : deals) {
			n += StubServer.num(deal, "salesVolume");
		}
		return n;
	}

	/** The sites whose name or alias holds q, as a bare array [{id, name, namePy, siteUrl, alias}]. */
	private List<Object> sites(String q) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> site : mServer.table("sites")) {
			if (site.get("name").contains(q) || site.get("alias").contains(q)) {
				list.add(Json.obj("id", site.get("id"), "name", site.get("name"), "namePy", site.get("alias"),
						"siteUrl", site.get("siteUrl"), "alias", site.get("alias"), "logoUrl", StubServer.img(site, 120, 60)));
			}
		}
		return list;
	}

	/** {deals:[DEAL], total}: the deals of the ids, in their order. */
	private Object dealsByIds(StubServer.Req r) {
		Deals d = new Deals(mServer);
		List<Object> deals = new ArrayList<Object>();
		for (String id : Arrays.asList(r.p("ids").split(","))) {
			Map<String, String> row = mServer.row("deals", id.trim());
			if (row != null) {
				deals.add(d.deal(row));
			}
		}
		return Json.obj("deals", deals, "total", deals.size());
	}

	/**
	 * cmd=get_brand_with_deals: the brands of the city's shops with deals on sale (a brand is a shop's
	 * name before "("), as a bare array [{brandid, brandname, image, deals: "id,id"}].
	 */
	private Object brands(StubServer.Req r) {
		Map<String, List<String>> dealsOfBrand = new LinkedHashMap<String, List<String>>();
		Map<String, Map<String, String>> firstShop = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> deal : mServer.dealsOnSale(r.i("cityid", 0))) {
			Map<String, String> shop = mServer.row("shops", deal.get("shopId"));
			String brand = shop.get("name").split("\\(")[0];
			firstShop.putIfAbsent(brand, shop);
			dealsOfBrand.computeIfAbsent(brand, b -> new ArrayList<String>()).add(deal.get("id"));
		}
		List<Object> list = new ArrayList<Object>();
		for (String brand : dealsOfBrand.keySet()) {
			Map<String, String> shop = firstShop.get(brand);
			list.add(Json.obj("brandid", StubServer.num(shop, "id"), "brandname", brand, "image", StubServer.img(shop, 120, 60),
					"deals", String.join(",", dealsOfBrand.get(brand))));
		}
		return list;
	}
}

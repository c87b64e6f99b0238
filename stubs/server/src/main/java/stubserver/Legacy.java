/*
 * Stand-in server (stubs/server): the endpoints of the older screens that nothing reachable starts
 * (site directory and site search, hot brands and their deals) and the older passport hosts of
 * their login and logout. Answers come from the data files: sites, deals on sale in a city, shops.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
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

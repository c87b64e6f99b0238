/*
 * Fills in missing coordinates: if latitude or longitude is null, both are set to 0 on the same
 * Shop, which is then returned.
 */
package com.fenlezo.android.tuan800.ui.model;

import com.fenlezo.android.tuan800.beans.Shop;

/**
 * 整理从 Intent 读到的商户：没有坐标时记为 0，以便在地图上定位
 */
public class ShopConverter {

	public static Shop convert(Shop shop) {
		if (shop.getLatitude() == null || shop.getLongitude() == null) {
			shop.setLatitude(0d);
			shop.setLongitude(0d);
		}
		return shop;
	}
}

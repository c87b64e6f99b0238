/*
 * Opens the food list at a Beijing position, moves to its map, then calls the map screen's marker
 * hooks directly instead of tapping the map. A marker titled 0 gets the bubble for the first shop,
 * which must show the shop's name and count and open its deal list. The screen's addMarker is then
 * checked to choose the map icon from a category id.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapDealActivityTest {

	@Test
	public void nearbyShopsOnTheMapOpenFromTheirBubble() throws Exception {
		Activity list = CategorySlideDrawerActivityTest.open(CategorySlideDrawerActivityTest.home(39.93, 116.45),
				R.id.tv_index_food, "悦享自助餐厅");
		list.findViewById(R.id.tv_location_map).performClick();
		MapDealActivity map = (MapDealActivity) Screens.openNext(1000);
		// Gives the nearby shops 2000 ms to load before any marker is made.
		Screens.settle(2000);
		// the map SDK asks for the bubble of a tapped marker; the app titles a shop's marker with its index
		AMap amap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.f_map_deal_map)).getMap();
		// The title 0 selects shop index 0, and the position is set near the search point.
		Marker first = amap.addMarker(new MarkerOptions().title("0").position(new LatLng(39.9334, 116.454)));
		View bubble = map.getInfoWindow(first);
		assertEquals("悦享自助餐厅", ((TextView) bubble.findViewById(R.id.tv_map_bubble_title)).getText().toString());
		// The count text must begin with 1个.
		assertTrue(((TextView) bubble.findViewById(R.id.tv_map_bubble_shop_num)).getText().toString().startsWith("1个"));

		bubble.findViewById(R.id.rl_map_bubble).performClick();
		Intent shop = Screens.nextStarted(1000);
		assertEquals(ShopDealListActivity.class.getName(), shop.getComponent().getClassName());
		// The shop passed on must be 1004, the shop at index 0.
		assertEquals("1004", ((Shop) shop.getSerializableExtra("shop_poly")).getId());

		// a shop's marker has its top-level category's icon: hotels (Home's hotel button lists 47) and movies too
		MarkerOptions hotel = new MarkerOptions();
		// addMarker fills the given options in place, so the icon is read back from the same
		// object.
		map.addMarker(hotel, 47);
		assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.app_map_hotel), hotel.getIcon());
		MarkerOptions movie = new MarkerOptions();
		map.addMarker(movie, 17);
		assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.app_map_movie), movie.getIcon());
	}
}

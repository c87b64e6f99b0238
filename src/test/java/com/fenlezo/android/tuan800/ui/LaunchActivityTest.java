/*
 * Follows the app's start. On a first start, with a Shanghai position pushed to the location
 * service, the launch screen leads to the guide. Releasing a touch on the last guide page opens
 * city selection, which offers 定位城市：上海, and picking it opens home showing 上海. A second launch in
 * the same test skips the guide and goes straight home.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class LaunchActivityTest {

	@Test
	public void firstStartGoesThroughGuideAndLocatedCityToHome() throws Exception {
		Screens.freshStart();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix from which city selection offers Shanghai as the
		// located city.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.simulateLocation(here);

		Robolectric.buildActivity(LaunchActivity.class).setup();
		Activity guide = Screens.openNext(3000);
		assertTrue(guide instanceof AppGuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_view_pager);
		int last = pager.getAdapter().getCount() - 1;
		// Jumps without animation to the last page, whose page view is touched next.
		pager.setCurrentItem(last, false);
		long now = SystemClock.uptimeMillis();
		((CircleIndicatorPageAdapter) pager.getAdapter()).getItem(last)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

		Activity cities = Screens.openNext(3000);
		assertTrue(cities instanceof SelectCityActivity);
		Screens.tap(cities, "定位城市：上海");
		Activity home = Screens.openNext(3000);
		assertTrue(home instanceof HomeActivity);
		assertEquals("上海", ((TextView) home.findViewById(R.id.tv_index_city)).getText().toString());
	}

	@Test
	public void laterStartGoesStraightHome() throws Exception {
		Screens.freshStart();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		assertTrue(Screens.openNext(3000) instanceof AppGuideActivity);

		// There is no freshStart between the launches: after the first has shown the guide, the
		// second must open home.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		assertTrue(Screens.openNext(3000) instanceof HomeActivity);
	}
}

/*
 * Tests the in-app web screens. It covers links that open a page with app query parameters added,
 * tuan800: links that a page's WebViewClient turns into app screens, and the back key going home.
 * It also covers the deal's web page and the common page's button. loaded polls the shadow WebView
 * for the last URL it was told to load. Screens.nextStarted is called once for each intent a step
 * is expected to start.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class WebPagesTest {

	/** The page the screen's WebView was told to load, once it has one. */
	private static String loaded(Activity page) throws InterruptedException {
		WebView web = (WebView) page.findViewById(R.id.webview);
		for (int waited = 0; waited < 5000 && shadowOf(web).getLastLoadedUrl() == null; waited += 100) {
			Screens.settle(100);
		}
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void linkWithUrlOpensThatPageAndItsAppLinksOpenScreens() throws Exception {
		Screens.freshStart();
		// The page URL is encoded so that its colon and slashes travel as a single query value.
		Intent link = Screens.link("fenlezo://web?url=" + Uri.encode("http://m.dealsite.example/hd/autumn"));
		assertEquals(AdvertisementWebViewActivity.class.getName(), link.getComponent().getClassName());
		AdvertisementWebViewActivity page = Robolectric.buildActivity(AdvertisementWebViewActivity.class, link).setup().get();
		// startsWith is used because further query parameters may follow the ones checked; the
		// loaded URL doubles as the failure message.
		assertTrue(loaded(page), loaded(page).startsWith("http://m.dealsite.example/hd/autumn?platform=android&app=tuan800"));

		WebView web = (WebView) page.findViewById(R.id.webview);
		// Tag 1 with tag_value "102" must open deal 102 with deal_src 4.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tuan800:{\"tag\":1,\"tag_value\":\"102\"}");
		// the link is offered to other apps too (last), as any link that isn't http
		assertEquals("tuan800", Screens.nextStarted(500).getData().getScheme());
		// The second intent the link starts is the deal screen.
		Intent deal = Screens.nextStarted(500);
		assertEquals(DealDetailActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("102", deal.getStringExtra("dealId"));
		assertEquals(4, deal.getIntExtra("deal_src", -1));
		// Tag 2 first offers the link outside the app, skipped on the next line, and then opens
		// the category screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tuan800:{\"tag\":2,\"tag_value\":\"3\"}");
		Screens.nextStarted(500);
		assertEquals(CategorySlideDrawerActivity.class.getName(), Screens.nextStarted(500).getComponent().getClassName());
		// the sign-in link opens the sign-in screen once
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tuan800:{\"tag\":3}");
		// Skips the offer to other apps that the sign-in link also makes.
		Screens.nextStarted(500);
		assertEquals(SignActivity.class.getName(), Screens.nextStarted(500).getComponent().getClassName());
		// Nothing else starts within 100 ms, which shows the sign-in screen opened only once.
		assertNull(Screens.nextStarted(100));

		// a link's page goes back to home
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// Pressing back on a page opened from a link starts HomeActivity.
		assertEquals(HomeActivity.class.getName(), Screens.nextStarted(500).getComponent().getClassName());

		// the operation page's link opens that page
		link = Screens.link("fenlezo://operation?url=" + Uri.encode("http://m.dealsite.example/hd/newuser"));
		// The operation link resolves to OperationWebViewActivity rather than the advertisement
		// page.
		assertEquals(OperationWebViewActivity.class.getName(), link.getComponent().getClassName());
		Activity operation = Robolectric.buildActivity(OperationWebViewActivity.class, link).setup().get();
		assertTrue(loaded(operation), loaded(operation).startsWith("http://m.dealsite.example/hd/newuser?platform=android&app=tuan800"));
	}

	@Test
	public void appLinkInAPageIsTakenByTheAppAndNotLoadedByTheWebView() throws Exception {
		Screens.freshStart();
		// Here the page is opened with a plain "url" extra rather than from a link.
		Intent intent = new Intent().putExtra("url", "http://m.dealsite.example/hd/autumn");
		AdvertisementWebViewActivity page = Robolectric.buildActivity(AdvertisementWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Returning true means the app handles the link and the WebView does not load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tuan800:{\"tag\":1,\"tag_value\":\"102\"}"));
	}

	@Test
	public void homeUrlBannerOpensItsOperationPage() throws Exception {
		Screens.freshStart();
		Intent intent = new Intent().putExtra("url", "http://m.dealsite.example/hd/newuser");
		OperationWebViewActivity page = Robolectric.buildActivity(OperationWebViewActivity.class, intent).setup().get();
		assertTrue(loaded(page), loaded(page).startsWith("http://m.dealsite.example/hd/newuser?platform=android&app=tuan800"));
	}

	@Test
	public void dealWebDetailLoadsTheDealsPageAndOffersFavouriteWhenNotSoldInApp() throws Exception {
		Screens.freshStart();
		DealDetailActivity detail = DealDetailActivityTest.open("103");
		// Deal 103's bottom button reads "去看看", so clicking it opens the deal's web page.
		assertEquals("去看看", DealDetailActivityTest.text(detail, R.id.tv_bottom_right_btn));
		detail.findViewById(R.id.tv_bottom_right_btn).performClick();
		Activity page = Screens.openNext(500);
		// The page URL carries the deal id and the wap view.
		assertTrue(loaded(page), loaded(page).startsWith("http://m.dealsite.example/deal?id=103&view=wap&platform=android"));
		// The web page's right button offers to add the deal to favourites.
		assertEquals("加入收藏", ((TextView) page.findViewById(R.id.tv_right_btn)).getText().toString());
	}

	@Test
	public void commonPageLoadsItsUrlAndItsButtonOpensPrizes() throws Exception {
		Screens.freshStart();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CommonWebView.invoke(home, "http://m.dealsite.example/lottery/rules", "我的奖品", false);
		Activity page = Screens.openNext(500);
		// This page loads its URL exactly as given, with no query parameters added.
		assertEquals("http://m.dealsite.example/lottery/rules", loaded(page));
		page.findViewById(R.id.tv_white_bg_btn).performClick();
		// The page's button opens IntegralGiftActivity.
		assertEquals(IntegralGiftActivity.class.getName(), Screens.nextStarted(500).getComponent().getClassName());
	}
}

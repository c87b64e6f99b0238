/*
 * Tests sharing a deal from its detail screen: the targets in the share sheet, an app from another
 * package found through the package manager, services that sign in first and then post, a token no
 * sign-in gave, and the listener callback of an authenticator from AuthenticateFactory. dealDetail
 * builds DealDetailActivity for deal "201" and waits up to 10 s for its buy text. share and toast
 * are helpers the later tests use. All tests run on a 360x640 dp screen.
 */
package com.fenlezo.android.tuan800.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.share.AuthenticateFactory;
import com.fenlezo.android.framework.share.Message;
import com.fenlezo.android.framework.share.QQApp;
import com.fenlezo.android.framework.share.WeiboShareListener;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.ui.Buying;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShareDialogTest {

	@Test
	public void aDealSharedToWeChatAndQzoneIsReportedSent() throws Exception {
		Screens.freshStart();
		Activity detail = dealDetail();

		detail.findViewById(R.id.tv_deal_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_share_mm).performClick();
		// This target starts WXEntryActivity; building it makes the share report its toast.
		Buying.open(WXEntryActivity.class);
		assertEquals("成功分享到微信", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.tv_deal_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_share_qone).performClick();
		// This target reports its toast by the time the click returns, with no waiting needed.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.tv_deal_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_share_mms).performClick();
		// The SMS target starts ACTION_SENDTO, and the deal's link must be in "sms_body".
		Intent sms = Screens.nextStarted(500);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("http://m.dealsite.example/deal?id=201"));
	}

	private static Activity dealDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class);
		intent.putExtra("dealId", "201");
		Activity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
		// The screen's texts are the failure message, so a timeout shows what was loaded instead.
		assertTrue(Buying.texts(detail), Screens.until(() -> Buying.texts(detail).contains("立即购买"), 10000));
		return detail;
	}

	/** Taps a target in the deal's share sheet. */
	private static void share(Activity detail, int target) {
		detail.findViewById(R.id.tv_deal_share).performClick();
		// The latest dialog is the sheet the click just opened.
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
	}

	private static boolean toast(String text) throws InterruptedException {
		return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void aDealSharedToAnotherAppSendsItTheDealsTextAndLink() throws Exception {
		Screens.freshStart();
		// an installed app that takes shared text and images
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq).nonLocalizedLabel = "QQ";
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		send.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, send);
		Activity detail = dealDetail();

		detail.findViewById(R.id.tv_deal_share).performClick();
		// Waits 200 ms before reading the app list in the sheet.
		Screens.settle(200);
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_share_app_list);
		assertEquals("QQ", ((TextView) apps.getChildAt(0).findViewById(R.id.tv_share_app_name)).getText().toString());
		// Clicking row 0 must start that component with ACTION_SEND, and EXTRA_TEXT must hold the
		// deal title, a space and the link.
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent shared = Screens.nextStarted(500);
		assertEquals(qq, shared.getComponent());
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("陆家嘴火锅双人餐 http://m.dealsite.example/deal?id=201", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aDealSharedToSinaWeiboAndRenrenAfterSignInReportsTheServicesAnswer() throws Exception {
		Screens.freshStart();
		Activity detail = dealDetail();

		// the first tap signs in, the next one posts with the token the sign-in gave
		share(detail, R.id.img_share_sina_weibo);
		// The first tap opens a sign-in screen, which is built here; its success toast follows.
		Screens.openNext(1000);
		assertTrue(toast("认证成功"));
		share(detail, R.id.img_share_sina_weibo);
		assertTrue(toast("分享成功"));
		// A third post of the same deal is refused as repeated content.
		share(detail, R.id.img_share_sina_weibo);
		assertTrue(toast("分享失败，内容重复"));

		share(detail, R.id.img_share_renren);
		assertTrue(toast("人人网授权成功"));
		share(detail, R.id.img_share_renren);
		assertTrue(toast("分享成功"));
	}

	@Test
	public void aShareWithATokenNoSignInGaveIsAFailure() throws Exception {
		Screens.freshStart();
		Activity detail = dealDetail();
		// A token that no sign-in issued, valid for an hour (expiry in seconds), must still end in
		// a failed post.
		Preferences.getInstance().save("weibo_token_prefix1", "made-up", System.currentTimeMillis() / 1000 + 3600);

		share(detail, R.id.img_share_sina_weibo);
		assertTrue(toast("分享失败"));
	}

	@Test
	public void aShareToQQReportsItsOutcomeToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] outcome = new String[1];
		// The assertion runs right after share returns, so the listener must have been called
		// before share returned.
		AuthenticateFactory.createAuthenticator(activity, QQApp.WEIBO_TYPE).share(new Message(), null, new WeiboShareListener() {
			@Override
			public void onPostSuccess(String msg) {
				outcome[0] = msg;
			}

			@Override
			public void onPostFailure(String msg) {
				outcome[0] = msg;
			}
		});
		assertEquals("分享成功", outcome[0]);
	}
}

/*
 * A dialog without a title bar that loads the agreement page into a WebView filling a FrameLayout.
 * A padded text notice sits hidden in the same frame, and a load error hides the web view and
 * shows the notice. Tapping outside the dialog closes it.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * User agreement shown in a web page; a short notice replaces it when the page cannot load.
 */
public class AgreementDialog extends Dialog {
	private static final String AGREEMENT_URL = "http://w.deals.example/faq/app/yhxy.html";

	public AgreementDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout layout = new FrameLayout(activity);
		final TextView empty = new TextView(activity);
		empty.setText("用户协议加载失败，请稍后再试");
		empty.setPadding(20, 20, 20, 20);
		// Stays hidden until the WebViewClient reports an error.
		empty.setVisibility(TextView.GONE);
		final WebView web = new WebView(activity);
		// Setting a WebViewClient also keeps any link navigation inside this WebView instead of
		// handing it to a browser.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Both views share the frame, so hiding the web view leaves the notice as the only
				// content shown.
				view.setVisibility(WebView.GONE);
				empty.setVisibility(TextView.VISIBLE);
			}
		});
		layout.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(empty);
		setContentView(layout);
		setCanceledOnTouchOutside(true);
		// Loading starts in the constructor, so the page is already being fetched before show is
		// called.
		web.loadUrl(AGREEMENT_URL);
	}
}

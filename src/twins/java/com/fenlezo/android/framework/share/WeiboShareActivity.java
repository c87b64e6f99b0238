/*
 * Checks for a stored token before letting a subclass build its share screen. Without one it calls
 * authenticate and checks again when the auth request returns OK. share sends messages with the
 * stored token and this activity as the listener.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.beans.Preferences;

public abstract class WeiboShareActivity extends Activity implements
		WeiboShareListener {

	protected Weibo mWeibo;
	protected String mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntentExtra();
		check();
	}

	private void initIntentExtra() {
		mWeibo = (Weibo) getIntent().getSerializableExtra(
				WeiboConstance.WEIBO_EXTRA);
		if (mWeibo == null)
			throw new IllegalArgumentException("the weibo extra must be exist");
	}

	protected void check() {
		// The key matches the one TencentWeibo saves under, WEIBO_TOKEN_PREFIX followed by the
		// type, for example weibo_token_prefix2.
		mToken = Preferences.getInstance().get(
				WeiboConstance.WEIBO_TOKEN_PREFIX + mWeibo.type);
		if (TextUtils.isEmpty(mToken)) {
			authenticate();
		} else {
			initView();
		}
	}

	protected final void share(Message message) {
		mWeibo.share(message, mToken, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WeiboConstance.FLAG_OPEN_AUTH_REQUEST) {
			if (resultCode == RESULT_OK) {
				// 验证成功, 必须重新获取token
				check();
			} else {
				// A cancelled or failed authorization leaves nothing to share, so the activity
				// closes.
				finish();
			}
		}
	}

	/**
	 * 如果没有token，进行授权
	 */
	public abstract void authenticate();

	/**
	 * 认证成功并且有mToken值返回后，需要对view按需处理
	 */
	public abstract void initView();

}

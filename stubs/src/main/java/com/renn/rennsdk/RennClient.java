package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Renren SDK's client (a sign-in service, not served). login completes as a user
 * who agrees would: it keeps a new token and reports LoginListener.onLoginSuccess.
 */
public class RennClient {

	private static RennClient sInstance;

	private LoginListener mLoginListener;
	private AccessToken mAccessToken;

	public interface LoginListener {

		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static synchronized RennClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RennClient();
		}
		return sInstance;
	}

	/** The stand-in signs in whatever the app id, key and secret. */
	public void init(String appId, String apiKey, String secretKey) {
	}

	public void setScope(String scope) {
	}

	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	public void login(Activity activity) {
		AccessToken token = new AccessToken();
		token.accessToken = UUID.randomUUID().toString().replace("-", "");
		token.requestTime = System.currentTimeMillis();
		mAccessToken = token;
		if (mLoginListener != null) {
			mLoginListener.onLoginSuccess();
		}
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}

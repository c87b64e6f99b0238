package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.net.ServerSetting;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Stand-in for the Renren SDK's client (a sign-in service, not served). login completes as a user
 * who agrees would: the service's authorize page (reached through the app's server setting, as
 * every request of the app) issues a token in the fragment of its redirect to the SDK's callback
 * page; the client keeps it and reports LoginListener.onLoginSuccess on the main thread, or
 * onLoginCanceled when no token comes.
 */
public class RennClient {

	private static final String AUTHORIZE_URL = "https://graph.renren.com/oauth/authorize";
	private static final String REDIRECT_URL = "http://graph.renren.com/oauth/login_success.html";

	private static RennClient sInstance;

	private LoginListener mLoginListener;
	private AccessToken mAccessToken;
	private String mApiKey;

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

	public void init(String appId, String apiKey, String secretKey) {
		mApiKey = apiKey;
	}

	public void setScope(String scope) {
	}

	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	public void login(Activity activity) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			AccessToken token = new AccessToken();
			try {
				HttpURLConnection conn = (HttpURLConnection) ServerSetting.openConnection(AUTHORIZE_URL + "?client_id="
						+ URLEncoder.encode(mApiKey, "UTF-8") + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URL, "UTF-8")
						+ "&response_type=token");
				conn.setInstanceFollowRedirects(false);
				Uri answer = Uri.parse(conn.getHeaderField("Location").replaceFirst("#", "?"));
				token.accessToken = answer.getQueryParameter("access_token");
				token.expiresIn = Long.parseLong(answer.getQueryParameter("expires_in"));
				token.requestTime = System.currentTimeMillis();
			} catch (Exception e) {
				token.accessToken = null;
			}
			main.post(() -> {
				if (token.accessToken != null) {
					mAccessToken = token;
					mLoginListener.onLoginSuccess();
				} else {
					mLoginListener.onLoginCanceled();
				}
			});
		}).start();
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}

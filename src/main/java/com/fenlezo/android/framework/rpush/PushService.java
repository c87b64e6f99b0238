/*
 * Keeps an XMPP connection open for push messages and relays each one as a package-local broadcast
 * and to a configurable AbstractPushHandler. parseTag reads host, port, registration URL and
 * handler class, then starts the service; onCreate builds the connection, and each onStart without
 * an authenticated session runs AuthAsyncTask, which connects and logs in with credentials kept in
 * Preferences. After a failed login, registerXmppAccount fetches new credentials over HTTP, may
 * rebuild the connection for another host or port, and retries login once. All connection and task
 * state is static.
 */
package com.fenlezo.android.framework.rpush;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.net.ServerSetting;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.MD5Util;
import com.fenlezo.android.framework.util.Utils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import org.apache.http.HttpHost;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class PushService extends Service implements Config.IExternalSaxParser {

	private static final String XMPP_USERNAME = "xmpp_username";
	private static final String XMPP_PASSWORD = "xmpp_password";
	public static final String INTENT_XMPP_PUSH = "intent_xmpp_push";
	private static int xmppPort = 5222;
	private static String xmppHost = "203.0.113.38";
	private static String REGISTER_URL = "http://api.example/push/xmpp?";
	private static AbstractPushHandler mPushHandler;
	private static Connection mConnection;
	private static AuthAsyncTask mAuthAsyncTask;
	/**
	 * Set to false just before the post-registration retry, so a second failed login does not
	 * register again; onPostExecute resets it to true after every attempt.
	 */
	private static boolean mRegisterOnAuthFailure = true;
	
	/**
	 * Each incoming chat message is first broadcast as INTENT_XMPP_PUSH, limited to this app's
	 * package with the body in EXTRA_SUBJECT, then passed to mPushHandler when one is configured.
	 */
	private static ChatManagerListener mChatListener = new ChatManagerListener() {
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			chat.addMessageListener(new MessageListener() {
				@Override
				public void processMessage(Chat chat, Message message) {
					Intent intent = new Intent(INTENT_XMPP_PUSH);
					intent.setAction(INTENT_XMPP_PUSH);
					intent.setPackage(Application.getInstance().getPackageName());
					intent.putExtra(Intent.EXTRA_SUBJECT, message.getBody()); 
					Application.getInstance().sendBroadcast(intent);
					if(mPushHandler!=null){
						mPushHandler.handleMsg(message.getBody());
					}
				}
			});
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		connecToXmppServer();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Depends on onCreate having built mConnection; repeated startService calls therefore
		// retry login whenever the session is not authenticated.
		if(!mConnection.isAuthenticated()){
			authenticated();
		}
	}
	
	@Override
	public void onDestroy() {
		mConnection.disconnect();
		mConnection = null;
		// A running login task is cancelled, and a cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so it does not use the cleared connection.
		cancelRefreshIfInProgress();
		super.onDestroy();
	}
	
	private void connecToXmppServer() {
		if(mConnection!=null && mConnection.isConnected()){
			mConnection.disconnect();
		}
		// 有服务器设置（fenlezo.server）时连到它的主机，服务名仍是 xmppHost
		HttpHost server = ServerSetting.getProxy();
		ConnectionConfiguration configuration = new ConnectionConfiguration(server == null ? xmppHost : server.getHostName(), xmppPort, xmppHost);
		configuration.setSASLAuthenticationEnabled(true);
		configuration.setReconnectionAllowed(true);
		configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		configuration.setTruststorePath("/system/etc/security/cacerts.bks");
		configuration.setTruststorePassword("changeit");
		configuration.setTruststoreType("bks");
		
		// Only creates the connection; connect and login happen later in AuthAsyncTask, off the
		// main thread.
		mConnection = new XMPPConnection(configuration);
	}
	
	private void registerXmppAccount() {
		String mac = DeviceInfo.getMacAddress();
		String deviceId = DeviceInfo.getDeviceId();
		// Device ids that begin and end with 0000 are skipped, so no account is requested for
		// them.
		if(deviceId.startsWith("0000") && deviceId.endsWith("0000")){
			return;
		}
		StringBuilder url = new StringBuilder();
		// The md5 parameter signs product, mac, device id and platform, joined by | after a
		// constant prefix, in the same order as the query.
		url.append(REGISTER_URL)
			.append("product=").append(Config.CLIENT_TAG)
			.append("&mac=").append(mac)
			.append("&").append("deviceid=").append(deviceId)
			.append("&").append("platform=android&")
			.append("md5=").append(MD5Util.getMD5("YOUR_SIGN_KEY|"+Config.CLIENT_TAG+"|"+mac+"|"+deviceId+"|android"));
		ServiceManager.getNetworkService().get(url.toString(), new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				try {
					JSONObject jObj = new JSONObject(result);
					if(jObj.getInt("status")==0){
						JSONObject data = jObj.getJSONObject("data");
						Preferences.getInstance().save(XMPP_USERNAME, data.getString("username"));
						Preferences.getInstance().save(XMPP_PASSWORD, data.getString("password"));
						// The connection is rebuilt only when the returned host or port differs,
						// because its configuration is fixed once created.
						if(!xmppHost.equals(data.getString("host")) || xmppPort != data.getInt("port")){
							xmppPort = data.getInt("port");
							xmppHost = data.getString("host");
							connecToXmppServer();
						}
						mRegisterOnAuthFailure = false;
						authenticated();
					}else{
						LogUtil.d("-----register.failure---- "+jObj.getInt("status"));
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}
	
	private void authenticated() {
		if(!Utils.isConnected(this)){
			return;
		}
		cancelRefreshIfInProgress();
		mAuthAsyncTask = new AuthAsyncTask();
		mAuthAsyncTask.execute();
	}
	
	class AuthAsyncTask extends AsyncTask {

		@Override
		protected Void doInBackground(Object... params) {
			// Exceptions are only logged; onPostExecute then sees an unauthenticated connection
			// and may register.
			try {
				mConnection.connect();
				
				if(!mConnection.isAuthenticated()){
					mConnection.login(Preferences.getInstance().get(XMPP_USERNAME), Preferences.getInstance().get(XMPP_PASSWORD));
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(mConnection.isAuthenticated()){
				LogUtil.d("-------isAuthenticated--------client: "+Config.CLIENT_TAG+" username: "+Preferences.getInstance().get(XMPP_USERNAME));
				try {
					ChatManager chatManager = mConnection.getChatManager();
					// Removing before adding keeps the shared listener from being registered twice
					// when login runs again on the same connection.
					chatManager.removeChatListener(mChatListener);
					chatManager.addChatListener(mChatListener);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}else if(mRegisterOnAuthFailure){
				registerXmppAccount();
			}
			mRegisterOnAuthFailure = true;
		}
	}
	
	private void cancelRefreshIfInProgress() {
		// Only a RUNNING task is cancelled; a task still PENDING is replaced without being
		// cancelled.
		if (mAuthAsyncTask != null && mAuthAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAuthAsyncTask.cancel(true);
			mAuthAsyncTask = null;
		}
	}
	
	@Override
	public void parseTag(String uri, String localName, String name,Attributes atts) {
		if ("data-xmpp".equalsIgnoreCase(localName)) {
			xmppHost = atts.getValue("xmpp-host");
			REGISTER_URL = atts.getValue("register-url");
			xmppPort = Integer.parseInt(atts.getValue("xmpp-port"));
			
			String className = atts.getValue("class");
			if(!TextUtils.isEmpty(className)){
				try {
					// Needs a public no-argument constructor; on failure the error is logged and
					// mPushHandler keeps its previous value.
					mPushHandler = (AbstractPushHandler)Class.forName(className).newInstance();
				} catch (Exception e) {
					LogUtil.e(e);
				} 
			}
		}
		// Checked on every call, not only for data-xmpp; since REGISTER_URL starts non-empty, the
		// service starts unless a data-xmpp element emptied it and no handler asks for it.
		// Starting a running service only repeats onStart.
		if(!TextUtils.isEmpty(REGISTER_URL) || (mPushHandler!=null && mPushHandler.launchService())){
			Application.getInstance().startService(new Intent(Application.getInstance(), PushService.class));
		}
			
	}
}

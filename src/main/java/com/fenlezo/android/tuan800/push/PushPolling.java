/*
 * Polls a push-message endpoint and, for a logged-in user, an endpoint of followed shops, and
 * turns the replies into Android notifications. doPolling starts two AsyncTasks that fetch in the
 * background and post notifications from onPostExecute on the UI thread. PollingTask skips a reply
 * whose MD5 matches the last one stored. sendToNotification shows only messages missing from the
 * static msgCache, which is shared by all instances, loaded lazily from preferences and saved back
 * after each addition. GetAttendShopTask requests at most once per calendar day, guarded by the
 * date stored under TAG_TIME.
 */
package com.fenlezo.android.tuan800.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.polling.AbstractPolling;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beans.PushMessage;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.PushParser;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.FavoriteActivity;
import com.fenlezo.android.tuan800.ui.HomeActivity;
import com.fenlezo.android.tuan800.ui.LimitBuyActivity;
import com.fenlezo.android.tuan800.ui.OperationWebViewActivity;
import com.fenlezo.android.tuan800.ui.SignActivity;
import com.fenlezo.android.tuan800.ui.TopicListActivity;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushPolling extends AbstractPolling {

    public static final String TAG_CACHE = "push_cache";

    public static final String TAG_TIME = "push_current_time";

    private static final String JSON_MD5 = "json_md5";

    public static final String PUSH_CACHE = "msg_cache";

    /**
     * Static list shared by every instance; entries are added by isSavedInCache, and saveCache
     * persists only those dated today, while older entries stay in memory until the class is
     * loaded again.
     */
    public static List<PushMessage> msgCache = null;

    /** 因为本版本中推送功能是全新的，把之前的缓存清除 */
    static {
	// Runs once at class load: drops the old TAG_CACHE entry, then fills msgCache from PUSH_CACHE.
	PreferencesUtils.remove(TAG_CACHE);
	initJsonCache();
    }

    /**
     * Loads only while msgCache is null. An empty stored string or a null parse result leaves an
     * empty list, so later callers can use size() without a null check.
     */
    private static void initJsonCache() {

	if (msgCache == null) {
	    String result = PreferencesUtils.getString(PUSH_CACHE);

	    if (!StringUtils.isEmpty(result)) {
		msgCache = PushParser.parserPushMessage(result);
	    }
	    if (msgCache == null) {
		msgCache = new ArrayList<PushMessage>();
	    }
	}
    }

    private void debug(String msg) {
	LogUtil.d("[--PushPolling--]  " + msg);
    }

    protected boolean checkAndInitialize() {
	return true;
    }

    /**
     * Always returns null; results are delivered only as notifications from the tasks'
     * onPostExecute.
     */
    public Object doPolling() {

	new PollingTask().execute();
	// 获取用户关注的商家的上新团单情况
	if (Session2.isLogin()) {
	    new GetAttendShopTask().execute();
	}

	return null;

    }

    public Object getData(Object... objectArgs) {
	return null;
    }

    /**
     * Returns null for any status other than 200; client and network exceptions propagate to
     * PollingTask, which logs them and yields null.
     */
    private String requestServer() throws Exception {
	DefaultHttpClient client = ServiceManager.getNetworkService().getHttpClient();

	HashMap<String, String> params = new HashMap<String, String>();

	params.put("product", Config.CLIENT_TAG);
	params.put("platform", "android");
	params.put("imei", DeviceInfo.getDeviceId());
	params.put("channelid", Config.PARTNER_ID);
	params.put("cityid", "" + Settings.getCityId());

	String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().PUSH_URL, params);

	HttpGet get = new HttpGet(url);
	get.addHeader("Accept-Encoding", "gzip");
	HttpResponse response = client.execute(get);
	String result = null;
	if (response.getStatusLine().getStatusCode() == 200) {
	    HttpEntity entity = response.getEntity();
	    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	    // Decompresses only when the server confirms gzip in Content-Encoding; otherwise the
	    // entity is read as plain text.
	    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
		InputStream inputStream = new GZIPInputStream(entity.getContent());
		result = StringUtil.getFromStream(inputStream);
	    } else {
		result = EntityUtils.toString(entity);
	    }
	}
	return result;
    }

    /**
     * 弹出通知
     * 
     * @param pushMessages
     * @throws Exception
     */
    void sendToNotification(List<PushMessage> pushMessages) throws Exception {

	// Returns before touching the cache, so an empty reply neither loads nor writes it.
	if (pushMessages == null || pushMessages.size() == 0) {
	    return;
	}

	initJsonCache();

	int msgCount = pushMessages.size();
	for (int i = 0; i < msgCount; i++) {
	    PushMessage pushMessage = pushMessages.get(i);
	    // isSavedInCache also adds an unseen message to the cache, so the size passed next already
	    // counts it: with an empty cache the first new message gets request code 1 and the next 2,
	    // giving each PendingIntent its own request code.
	    if (!isSavedInCache(pushMessage)) {
		showNotification(pushMessage, msgCache.size());
	    }
	}
	CommonUtils.flush();
    }

    /**
     * Matches on both id and datetime, so a message re-sent with the same id but a new datetime
     * counts as new. If saveCache throws JSONException, the message stays added in memory and
     * false is still returned.
     */
    public boolean isSavedInCache(PushMessage pushMessage) {
	boolean result = false;
	try {
	    int cacheCount = msgCache.size();

	    for (int i = 0; i < cacheCount; i++) {
		PushMessage tempMsg = msgCache.get(i);
		if (tempMsg.getId().equals(pushMessage.getId()) && tempMsg.getDateTime().equals(pushMessage.getDateTime())) {
		    result = true;
		    break;
		}
	    }

	    if (!result) {
		msgCache.add(pushMessage);
		saveCache();
	    }

	} catch (JSONException e) {

	}
	return result;
    }

    /**
     * Rebuilds the whole stored JSON from msgCache on each call. substring(0, 10) requires every
     * cached datetime to have at least ten characters.
     */
    private void saveCache() throws JSONException {

	JSONObject cacheObject = new JSONObject();
	JSONArray cacheArray = new JSONArray();
	int count = msgCache.size();

	for (int i = 0; i < count; i++) {
	    PushMessage pushMessage = msgCache.get(i);
	    String msgTime = pushMessage.getDateTime().substring(0, 10);
	    // Entries whose date is not today are left out of the saved string only; they remain in
	    // msgCache.
	    if (CommonUtils.isToday(msgTime)) {
		JSONObject msgObj = new JSONObject();
		msgObj.put("id", pushMessage.getId());
		msgObj.put("datetime", pushMessage.getDateTime());
		cacheArray.put(msgObj);
	    }
	}

	cacheObject.put("topics", cacheArray);
	PreferencesUtils.putString(PUSH_CACHE, cacheObject.toString());
    }

    /**
     * 弹出通知
     * 
     * @param item
     * @param requestCode
     */
    private void showNotification(PushMessage item, int requestCode) {

	// Logs one analytics event per notification actually shown.
	Analytics.onEvent(Application.getInstance(), "poll", "d:" + item.getId());

	Notification notification = new Notification(R.drawable.app_tuan_notification_icon, item.getMessage(), System.currentTimeMillis());
	notification.defaults = Notification.DEFAULT_ALL;
	// 声音，震动，闪光，一次性的
	notification.flags = Notification.FLAG_AUTO_CANCEL;

	Intent notificationIntent = new Intent();
	notificationIntent.putExtra("push_flag", true);
	notificationIntent.putExtra("msgId", item.getId());
	notificationIntent.putExtra("deal_src", AppConfig.DealSrc.SRC_PUSH);
	notificationIntent.putExtra("deal_src_id", item.getId());

	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

	// Type 1 opens the deal named by data, 2 opens a topic built from the message's title, image
	// and items, 3 opens data as a URL, 5 opens signing, 6 opens the limit-buy tab named by data;
	// 0, 4 and any other value open the home screen.
	switch (item.getType()) {
	case 1:
	    notificationIntent.setClass(TuanGouApplication.getInstance(), DealDetailActivity.class);
	    notificationIntent.putExtra("dealId", item.getData());
	    break;
	case 0:
	    notificationIntent.setClass(TuanGouApplication.getInstance(), HomeActivity.class);
	    break;
	case 2: {
	    notificationIntent.setClass(TuanGouApplication.getInstance(), TopicListActivity.class);
	    HotTopic topic = new HotTopic();
	    topic.setTitle(item.getTitle());
	    topic.setItemImgUrl(item.getImgUrl());
	    topic.setItems(item.getTopicItems());
	    notificationIntent.putExtra("topic", topic);
	}
	    break;
	case 3:
	    notificationIntent.setClass(TuanGouApplication.getInstance(), OperationWebViewActivity.class);
	    notificationIntent.putExtra("url", item.getData());
	    break;
	case 5:
	    notificationIntent.setClass(TuanGouApplication.getInstance(), SignActivity.class);
	    break;
	case 6:
	    notificationIntent.setClass(TuanGouApplication.getInstance(), LimitBuyActivity.class);
	    notificationIntent.putExtra("limitBuyTab", item.getData());
	    break;
	default:
	    notificationIntent.setClass(Application.getInstance(), HomeActivity.class);
	}

	debug("request code = " + requestCode);
	// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
	// code, which is why each message gets a distinct code.
	PendingIntent contentIntent = PendingIntent.getActivity(TuanGouApplication.getInstance(), requestCode, notificationIntent,
		PendingIntent.FLAG_UPDATE_CURRENT);

	notification.setLatestEventInfo(TuanGouApplication.getInstance(), item.getTitle(), item.getMessage(), contentIntent);

	NotificationManager mNotificationManager = (NotificationManager) TuanGouApplication.getInstance().getSystemService(
		Context.NOTIFICATION_SERVICE);

	// The id is the current millisecond count without its first five digits: 1234567890123 becomes
	// "7890123", which parses to 7890123 and fits in an int. Two notifications in the same
	// millisecond get the same id, so the later replaces the earlier.
	long id = System.currentTimeMillis();
	String IDs = String.valueOf(id).substring(5);
	mNotificationManager.notify(Integer.parseInt(IDs), notification);
    }

    /**
     * True when the date stored by parserShopData counts as today, which makes GetAttendShopTask
     * skip its request.
     */
    private boolean hadPushShopDeal() {

	String currentTime = PreferencesUtils.getString(TAG_TIME);

	return CommonUtils.isToday(currentTime);
    }

    /** 弹出新团通知 */
    private void parserShopData(String jsonStr) {

	Shop shop = getShopWithNewDeal(jsonStr);

	if (shop != null) {

	    PreferencesUtils.putString(TAG_TIME, getCurrentTime());
	    CharSequence contentTitle = "你关注的" + shop.getName() + "开新团了";

	    Notification notification = new Notification(R.drawable.app_tuan_notification_icon, contentTitle, System.currentTimeMillis());

	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    notification.defaults = Notification.DEFAULT_ALL;

	    Intent notificationIntent = new Intent(TuanGouApplication.getInstance(), FavoriteActivity.class);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    notificationIntent.putExtra("push_flag", true);
	    notificationIntent.putExtra("msgId", "follow");

	    PendingIntent contentIntent = PendingIntent.getActivity(TuanGouApplication.getInstance(), 0, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT);

	    notification.setLatestEventInfo(TuanGouApplication.getInstance(), "新团提醒", contentTitle, contentIntent);

	    NotificationManager mNotificationManager = (NotificationManager) TuanGouApplication.getInstance().getSystemService(
		    Context.NOTIFICATION_SERVICE);
	    long currentTime = System.currentTimeMillis();
	    String IDs = String.valueOf(currentTime).substring(5);
	    mNotificationManager.notify(Integer.parseInt(IDs), notification);

	    CommonUtils.flush();

	}
    }

    private String getCurrentTime() {

	Calendar calendar = Calendar.getInstance();

	int year = calendar.get(Calendar.YEAR);
	// Calendar.MONTH is zero-based. The result has no zero padding: month 3, day 7 ends in "-3-7".
	int month = calendar.get(Calendar.MONTH) + 1;
	int day = calendar.get(Calendar.DAY_OF_MONTH);

	return year + "-" + month + "-" + day;
    }

    private Shop getShopWithNewDeal(String jsonStr) {

	// Returns the first shop flagged by haveNewDeal, in parser order; an empty or null list yields
	// null.
	List<Shop> beans = ShopParser.getShopsWraper(jsonStr).currentBeans;

	if (!CommonUtils.isEmpty(beans)) {
	    for (Shop shop : beans) {
		if (shop.haveNewDeal()) {
		    return shop;
		}
	    }
	}
	return null;
    }

    private class PollingTask extends AsyncTask<Void, Void, String> {
	@Override
	protected String doInBackground(Void... params0) {
	    // A stored value of -1 is treated like the open setting, so polling happens unless
	    // notifications were switched to another value.
	    if (PreferencesUtils.getInt("notification") == -1 || PreferencesUtils.getInt("notification") == AppConfig.NOTIFICATION_OPEN) {
		try {
		    return requestServer();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(String result) {

	    try {
		List<PushMessage> messages = PushParser.parserPushMessage(result);

		// An empty parse result leaves the stored MD5 unchanged.
		if (!CommonUtils.isEmpty(messages)) {
		    String md5 = PreferencesUtils.getString(JSON_MD5);
		    // The new MD5 is stored before notifying, so if sendToNotification throws, the same
		    // reply is skipped on the next poll.
		    if (StringUtil.isEmpty(md5) || !md5.equals(CommonUtils.md5(result))) {
			PreferencesUtils.putString(JSON_MD5, CommonUtils.md5(result));
			sendToNotification(PushParser.parserPushMessage(result));
		    }
		}

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    private class GetAttendShopTask extends AsyncTask<Void, Void, String> {
	@Override
	protected String doInBackground(Void... params) {
	    String result = null;
	    try {
		// When a notification was already raised today, no request is made, and the null result is
		// ignored by onPostExecute.
		if (!hadPushShopDeal()) {
		    HashMap<String, String> params1 = new HashMap<String, String>();

		    params1.put("shipKey", "concern");

		    String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().ATTEND_SHOP_URL, params1);
		    HttpRequester httpRequester = new HttpRequester();

		    // Sends the stored cookie for that domain, so the server can identify the logged-in
		    // user whose followed shops are listed.
		    httpRequester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));

		    result = ServiceManager.getNetworkService().getSync(url, httpRequester);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return result;
	}

	@Override
	protected void onPostExecute(String result) {
	    try {
		if (!StringUtil.isEmpty(result)) {
		    parserShopData(result);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

}

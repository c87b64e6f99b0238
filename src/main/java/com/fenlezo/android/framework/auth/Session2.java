/*
 * Manages the user's login session against a server: each public method posts a request through
 * the shared network service and maps the HTTP status of the reply to callback methods. Successful
 * login or registration parses the JSON body into a BaseUser, saves it in UserTable and stores
 * each Set-Cookie header in CookieTable; logout removes the cookies for a domain. Login state is
 * read back from UserTable, so isLogin and getLoginUser reflect whatever the last save wrote.
 * autoLogin rebuilds login parameters from the stored user and reuses doLogin, and a successful
 * doLogin notifies the static login observer.
 */
package com.fenlezo.android.framework.auth;

import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService.ICallback;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.thirdpartner.ThirdPartner;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类负责维持用户的会话，从用户开始登录到登出这段时间内，用户通过电话号码登录 /退出 /登录等操作。
 */
public class Session2 {
    /**
     * A single observer shared by all callers; doLogin notifies it after every login that yields a
     * logged-in user, with or without a caller callback, while doRegister saves the user without
     * notifying it.
     */
    private static LoginObserver mLoginObserver  = new LoginSuccessObserver();
    /**
     * Value of the "status" field in a bind-phone reply body that parserData treats as success;
     * any other value is a failure.
     */
    private static final int    BIND_PHONE_SUCCESS = 0;

    /**
     * Three outcomes used by login, register, verify-code and bind-phone requests: onSuccess
     * receives the raw reply body, onFail a user-facing message, and connectTimeout is called for
     * statuses 600 and 602.
     */
    public interface IBaseCallBack {

        public void onSuccess(String result);

        public void onFail(String msg);

        public void connectTimeout();

    }

    /**
     * Exposes the shared observer that doLogin notifies after a successful login.
     */
    public static LoginObserver getLoginObserver() {
        return mLoginObserver;
    }

    /**
     * Adds a fourth outcome, called when a 400 reply's JSON has "version" equal to 2, passing that
     * reply's "message".
     */
    public interface IGetVerifyCode extends IBaseCallBack {
        public void onHadAccountWithPhone(String message);
    }

    // 回调
    public interface ILogoutCallback {
        public void logoutSuccess(String result);

        public void logoutFail();
    }

    /**
     * Same outcomes as IBaseCallBack but for password changes; modifySuccess and modifyFail
     * receive the message extracted by parserResult or a fixed failure text.
     */
    public interface IModifyPassword {
        public void modifySuccess(String result);

        public void modifyFail(String reason);

        public void connectTimeout();
    }

    /**
     * 设置默认参数
     * 
     * @param requester
     */
    private static void setDefaultParams(HttpRequester requester) {
        // 设置默认参数
        Map<String, Object> params = requester.getParams();
        // These five values are put into the map returned by getParams, overwriting any same-named
        // keys already there; doLogin, doRegister and doLogout add them, while getVerifyCode,
        // modifyPassword and bindPhoneNum do not.
        params.put("source", Config.CLIENT_TAG);
        params.put("platform", "Android");
        params.put("channelId", Config.PARTNER_ID);
        params.put("version", Application.getInstance().getVersionName());
        params.put("deviceId", DeviceInfo.getDeviceId());
    }

    /**
     * 登录的方法
     * 
     * @param url
     * @param requester
     * @param callback
     */
    public static void doLogin(final String url, final HttpRequester requester, final IBaseCallBack callback) {
        // 设置默认参数
        setDefaultParams(requester);
        // Asks the requester to keep the reply headers, which saveUserAndCookie reads to find
        // Set-Cookie values after a successful login.
        requester.setSaveHeaders(true);
        ServiceManager.getNetworkService().post(url, new ICallback() {
            @Override
            public void onResponse(int status, String result) {// 若callBack为空，说明调用方不想收到结果
                // A null callback still lets a successful login be saved and announced; only the
                // reporting of results is skipped.
                if (null != callback) {
                    if (status == 200) {
                        BaseUser user = getUser(requester, result);
                        // A 200 reply alone is not success: getUser marks the user logged in only
                        // when the body is non-empty and parses as JSON.
                        if (user.isLogin()) {
                            saveUserAndCookie(user, requester);
                            mLoginObserver.notifyExecutors();
                            callback.onSuccess(result);
                        } else {
                            callback.onFail("请检查您的网络是否受限制");
                        }
                    } else if (status == 401) {
                        // For 401 the server's "message" field is shown, taken through
                        // parserResult.
                        callback.onFail(parserResult(result));
                    } else if (status == 602 || status == 600) {
                        // 600 and 602 are checked before the 5xx range, and 601 gets its own
                        // address-resolution message; any other status, such as 404, falls to the
                        // generic network-settings message.
                        callback.connectTimeout();
                    } else if (status == 601) {
                        callback.onFail("服务器地址解析失败!");
                    } else if (status >= 500 && status < 600) {
                        callback.onFail("服务器出错");
                    } else {
                        callback.onFail("请检查你的网络设置");
                    }
                } else {
                    if (status == 200) {
                        BaseUser user = getUser(requester, result);
                        if (user.isLogin()) {
                            saveUserAndCookie(user, requester);
                            mLoginObserver.notifyExecutors();
                        }
                    }
                }
            }
        }, requester);
    }

    /**
     * 自动登录的方法
     * 
     * @param url
     * @param domain
     * @param callback
     */
    public static void autoLogin(final String url, final String domain, final IBaseCallBack callback) {
        // Nothing is sent, and the callback is never called, when no user is stored or the stored
        // user is not marked for auto login.
        BaseUser user = getLoginUser();
        if (null != user && user.isAutoLogin()) {
            HttpRequester requester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            // The stored user's name is sent as the phone number, matching how saveNameAndPwd
            // fills the name from "phone_number" at login.
            params.put("phone_number", user.getName());
            params.put("password", user.getPassword());
            params.put("domain", domain);
            String thirdToken = "";
            String mobileAccessToken = user.getAccessToken();
            // -1 means no partner; a partner is used only when its type is above -1, e.g. a stored
            // partner of type 2 adds partner_type "2" and its token as partner_login_ticket.
            int thirdType = -1;
            if (null != user.getPartner() && user.getPartner().getPartnerType() > thirdType) {
                thirdToken = user.getPartner().getAccessToken();
                thirdType = user.getPartner().getPartnerType();
            }
            if (thirdType > -1) {
                params.put("partner_type", thirdType + "");
            }
            // Empty tokens are left out of the request rather than sent as empty strings.
            if (!StringUtil.isEmpty(thirdToken)) {
                params.put("partner_login_ticket", thirdToken);
            }
            if (!StringUtil.isEmpty(mobileAccessToken)) {
                params.put("mobile_access_token", mobileAccessToken);
            }
            requester.setParams(params);
            doLogin(url, requester, callback);
        }
    }

    /**
     * 得到用户的基本信息
     * 
     * @param requester
     * @param json
     * @return
     */
    private static BaseUser getUser(HttpRequester requester, String json) {
        // Name and password come from the request parameters, not from the reply, so they are set
        // even when the body fails to parse.
        BaseUser user = new BaseUser();
        saveNameAndPwd(requester, user);
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // The opt getters fall back to defaults for missing keys, so a body without "id"
                // yields id "0" and missing strings become empty; only malformed JSON, or a
                // partner_login_info that is not an object, makes the login fail.
                user.setId(obj.optInt("id") + "");
                user.setPhoneNumber(obj.optString("phone_number"));
                user.setAccessToken(obj.optString("access_token"));
                user.setActive(obj.optInt("active_status") == 1);
                if (obj.has("partner_login_info")) {
                    JSONObject partnerObj = obj.getJSONObject("partner_login_info");
                    ThirdPartner partner = new ThirdPartner();
                    partner.setAccessToken(partnerObj.optString("access_token"));
                    partner.setExpiresTime(partnerObj.optString("expires_at"));
                    partner.setNickName(partnerObj.optString("nick_name"));
                    partner.setPartnerType(partnerObj.optInt("partner_type"));
                    user.setPartner(partner);
                }
                // Any parsed body makes the user both logged in and auto-login, which is the flag
                // autoLogin checks later.
                user.setAutoLogin(true);// 登录成功自动变成自动登录账户
                user.setLogin(true);
            } catch (JSONException e) {
                user.setLogin(false);
                LogUtil.e(e, "Failed to save user info : " + e);
            }
        } else {
            user.setLogin(false);
        }
        return user;
    }

    /**
     * 保存用户name and pwd
     * 
     * @param requester
     * @param user
     */
    private static void saveNameAndPwd(HttpRequester requester, BaseUser user) {
        // Only the "phone_number" and "password" keys are copied; their values are cast to String,
        // so the caller must have stored strings under those keys.
        Map<String, Object> params = requester.getParams();
        if (null == params) {
            return;
        }
        Set<Entry<String, Object>> sets = params.entrySet();
        Iterator<Entry<String, Object>> iter = sets.iterator();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            if ("phone_number".equals(entry.getKey()))
                user.setName((String) entry.getValue());

            if ("password".equals(entry.getKey()))
                user.setPassword((String) entry.getValue());
        }
    }

    /**
     * 保存用户信息和cookie信息
     * 
     * @param user
     * @param requester
     */
    private static void saveUserAndCookie(BaseUser user, HttpRequester requester) {
        // The user is saved before the cookies; each header named set-cookie, compared
        // case-insensitively, is stored separately.
        UserTable.getInstance().saveUser(user);
        // 保存cookie信息
        Header[] headers = requester.getResponseHeaders();
        for (Header header : headers) {
            if ("set-cookie".equalsIgnoreCase(header.getName())) {
                saveCookie(header.getValue());
            }
        }

    }

    /**
     * 保存cookie信息
     * 
     * @param origCookie
     */
    public static void saveCookie(String origCookie) {
        // Empty or null input stores nothing.
        if (StringUtil.isEmpty(origCookie)) {
            return;
        }
        SessionCookie cookie = new SessionCookie();
        // The name is the text before the first "=", the value everything after it; e.g.
        // "token=abc; Path=/; HttpOnly" gives name "token", and the trailing HttpOnly is then cut
        // at the last ";", leaving "abc; Path=/".
        String cookieName = origCookie.substring(0, origCookie.indexOf("="));
        String cookieVal = origCookie.substring(origCookie.indexOf("=") + 1);

        if (!TextUtils.isEmpty(cookieVal) && cookieVal.endsWith("HttpOnly")) {
            cookieVal = cookieVal.substring(0, cookieVal.lastIndexOf(";"));
        }
        String path = "";
        String domain = "";
        // The value is scanned for domain and path attributes; in the example, "abc" has no "="
        // and is skipped, " Path=/" sets path to "/", and domain stays empty.
        String[] kvs = cookieVal.split(";");
        if (kvs.length == 0) {
            return;
        }
        for (String kvStr : kvs) {
            String[] kv = kvStr.split("=");
            if (kv.length > 1) {
                if (kv[0].trim().equalsIgnoreCase("domain")) {
                    domain = kv[1].trim();
                }
                if (kv[0].trim().equalsIgnoreCase("path")) {
                    path = kv[1].trim();
                }

            }
        }
        cookie.setCookieName(cookieName);
        // The stored value keeps its attribute text, e.g. "abc; Path=/", not only the bare value.
        cookie.setCookieValue(cookieVal);
        cookie.setDomain(domain);
        cookie.setPath(path);
        CookieTable.getInstance().saveCookie(cookie);
    }

    /**
     * 注册的方法
     * 
     * @param url
     * @param requester
     * @param callBack
     */
    public static void doRegister(String url, final HttpRequester requester, final IBaseCallBack callBack) {
        // 设置默认参数
        setDefaultParams(requester);
        // Reply headers are kept as in doLogin so the registration cookies can be stored; unlike
        // doLogin, the callback is always called and so must not be null, and the login observer
        // is not notified.
        requester.setSaveHeaders(true);
        ServiceManager.getNetworkService().post(url, new ICallback() {
            @Override
            public void onResponse(int status, String result) {
                if (status == 200) {
                    BaseUser user = getUser(requester, result);
                    if (user.isLogin()) {
                        saveUserAndCookie(user, requester);
                        callBack.onSuccess(result);
                    } else {
                        callBack.onFail("请检查您的网络是否受限制");
                    }
                } else if (status == 400) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        callBack.onFail(obj.optString("message"));
                    } catch (JSONException e) {
                        callBack.onFail("数据解析异常");
                    }
                } else if (status == 602 || status == 600) {
                    callBack.connectTimeout();
                } else if (status == 601) {
                    callBack.onFail("服务器地址解析失败!");
                } else if (status >= 500 && status < 600) {
                    callBack.onFail("服务器出错");
                } else {
                    callBack.onFail("请检查你的网络设置");
                }
            }
        }, requester);
    }

    /**
     * 注销的方法
     * 
     * @param url
     * @param domain
     * @param callback
     */
    public static void doLogout(String url, final String domain, final ILogoutCallback callback) {
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        // The logout is sent as a POST carrying "_method" "DELETE" alongside the domain; the
        // default parameters are added afterwards to the same map.
        params.put("_method", "DELETE");
        params.put("domain", domain);
        requester.setParams(params);
        // 设置默认参数
        setDefaultParams(requester);
        ServiceManager.getNetworkService().post(url, new ICallback() {
            @Override
            public void onResponse(int status, String result) {
                if (status == 200) {
                    // On success the stored user is updated, then both the HTTP client's cookie
                    // store and the saved cookies for this domain are cleared.
                    UserTable.getInstance().update(true);
                    ServiceManager.getNetworkService().getHttpClient().getCookieStore().clear();
                    CookieTable.getInstance().removeCookieByDomain(domain);
                    callback.logoutSuccess(parserResult(result));
                } else {
                    // Every non-200 status, timeouts included, ends in logoutFail with no reason.
                    callback.logoutFail();
                }
            }
        }, requester);
    }

    /**
     * 获取验证码
     * 
     * @param url
     * @param requester
     * @param callBack
     */
    public static void getVerifyCode(String url, HttpRequester requester, final IGetVerifyCode callBack) {
        // The requester is posted as given, without the default parameters; success here is status
        // 201, not 200.
        ServiceManager.getNetworkService().post(url, new ICallback() {
            @Override
            public void onResponse(int status, String result) {
                if (status == 201) {
                    callBack.onSuccess(result);
                } else if (status == 400) {
                    // 400 replies are examined further to tell an already-registered phone number
                    // apart from other failures.
                    parserVerifyCodeData(callBack, result);
                } else if (status == 602 || status == 600) {
                    callBack.connectTimeout();
                } else if (status == 601) {
                    callBack.onFail("服务器地址解析失败!");
                } else if (status >= 500 && status < 600) {
                    callBack.onFail("服务器出错");
                } else {
                    callBack.onFail("请检查你的网络设置");
                }

            }
        }, requester);

    }

    /**
     * @param callBack
     * @param result
     */
    private static void parserVerifyCodeData(final IGetVerifyCode callBack, String result) {
        // The reply's "version" field selects the case: 2 calls onHadAccountWithPhone, and any
        // other value, including a missing field read as 0, calls onFail with "message".
        if (StringUtil.isEmpty(result)) {
            callBack.onFail("获取验证码失败");
        } else {
            try {
                int status;
                JSONObject obj = new JSONObject(result);
                status = obj.optInt("version");
                String msg = obj.optString("message");
                if (status == 2) {
                    callBack.onHadAccountWithPhone(msg);
                } else {
                    callBack.onFail(msg);
                }
            } catch (JSONException e) {
                callBack.onFail("数据解析异常");
            }
        }
    }

    /**
     * @param url
     * @param requester
     * @param callBack
     */
    public static void modifyPassword(String url, HttpRequester requester, final IModifyPassword callBack) {
        ServiceManager.getNetworkService().post(url, new ICallback() {
            @Override
            public void onResponse(int status, String result) {
                // The message is extracted before the status is checked, so it serves both 201 and
                // 400; for other statuses it is computed but replaced by fixed text.
                String msg = parserResult(result);
                if (status == 201) {
                    callBack.modifySuccess(msg);
                } else if (status == 400) {
                    callBack.modifyFail(msg);
                } else if (status == 602 || status == 600) {
                    callBack.connectTimeout();
                } else if (status == 601) {
                    callBack.modifyFail("服务器地址解析失败!");
                } else if (status >= 500 && status < 600) {
                    callBack.modifyFail("服务器出错");
                } else {
                    callBack.modifyFail("请检查你的网络设置");
                }
            }
        }, requester);
    }

    /**
     * 提取mssage
     * 
     * @param json
     * @return
     */
    private static String parserResult(String json) {
        // Returns this fixed failure text for an empty body or malformed JSON, and an empty string
        // when the JSON has no "message".
        String msg = "解析失败";
        if (StringUtil.isEmpty(json))
            return msg;
        try {
            JSONObject obj = new JSONObject(json);
            msg = obj.optString("message");
            // Strips a leading "Phone number" prefix, e.g. "Phone number has already been taken"
            // becomes " has already been taken", keeping the leading space.
            if (msg.trim().startsWith("Phone number")) {
                msg = msg.substring("Phone number".length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 判断是否已经登录成功
     * 
     * @return
     */
    public static boolean isLogin() {
        // Reads the stored user from UserTable on each call; false when nothing is stored or the
        // stored user is not marked logged in.
        if (null == getLoginUser() || !getLoginUser().isLogin()) {
            return false;
        } else {
            return getLoginUser().isLogin();
        }
    }

    /**
     * Reads the user straight from UserTable, so it reflects the last saveUser call; callers must
     * handle null, as isLogin does.
     */
    public static BaseUser getLoginUser() {
        return UserTable.getInstance().getUser();
    }

    /**
     * 绑定手机号服务
     * 
     * @param url
     * @param requester
     * @param callBack
     */
    public static void bindPhoneNum(String url, final HttpRequester requester, final IBaseCallBack callBack) {

        // No default parameters are added; the phone number is read back from the request
        // parameters when the reply arrives, so it must be stored there as a String under
        // "phone_number".
        ServiceManager.getNetworkService().post(url, new ICallback() {
            @Override
            public void onResponse(int status, String result) {
                String phoneNum = (String) requester.getParams().get("phone_number");
                parserData(status, phoneNum, result, callBack);
            }
        }, requester);
    }

    /**
     * Success needs status 200, a non-empty JSON body whose "status" equals BIND_PHONE_SUCCESS,
     * and a logged-in stored user; only then is the stored user's phone number replaced and saved.
     * A missing "status" reads as 0 and so counts as success.
     */
    private static void parserData(int status, String phoneNum, String result, final IBaseCallBack callBack) {
        if (status == 200) {
            if (!StringUtil.isEmpty(result)) {
                try {
                    int statusCode;
                    JSONObject obj = new JSONObject(result);
                    statusCode = obj.optInt("status");
                    if (statusCode == BIND_PHONE_SUCCESS) {
                        BaseUser user = getLoginUser();
                        if (null != user && isLogin()) {
                            user.setPhoneNumber(phoneNum);
                            UserTable.getInstance().saveUser(user);
                            callBack.onSuccess(result);
                        }else{
                            callBack.onFail("你的登陆已经失效,请重新登陆!");
                        }
                    } else {
                        String msg = "";
                        // The server's message is preferred; the fixed retry text is used only
                        // when the key is absent.
                        if (obj.has("message"))
                            msg = obj.optString("message");
                        else {
                            msg = "手机号绑定失败,请重试!";
                        }
                        callBack.onFail(msg);
                    }

                } catch (JSONException e) {
                    callBack.onFail("服务器返回数据出错了");
                    e.printStackTrace();
                }
            } else {
                callBack.onFail("服务器返回数据出错了");
            }
        } else if (status == 602 || status == 600) {
            callBack.connectTimeout();
        } else if (status == 601) {
            callBack.onFail("服务器地址解析失败!");
        } else if (status >= 500 && status < 600) {
            callBack.onFail("服务器出错");
        } else {
            callBack.onFail("请检查你的网络设置");
        }
    }
}

/*
 * Sends account requests (login, auto-login, logout, registration, verification code, password
 * change and phone binding) as POSTs through the shared network service, and turns each response
 * status into a call on the callback passed in. Login and registration responses go through
 * saveUserInfo, which writes a user record into UserTable. isLogin and getLoginUser read that same
 * record, so success is decided by what was stored and not by the status alone. Every method is
 * static, and they share one LoginObserver built in the static block. That observer is notified
 * after a login that leaves the stored user logged in.
 */
package com.fenlezo.android.framework.auth;

import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.thirdpartner.ThirdPartner;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SESSION 登录 注册 注销
 */
@Deprecated
public class Session {

    /**
     * 绑定成功返回值
     */
    private static final int BIND_PHONE_SUCCESS = 0;

    private static final boolean DEBUG_FLAG = false;


    /**
     * 登录成功后置处理
     */
    private static LoginObserver mLoginObserver;

    static {
        // The observer is created once when the class loads, so getLoginObserver and doLogin
        // always refer to the same instance.
        mLoginObserver = new LoginSuccessObserver();
    }

    /**
     * 返回登录成功后置处理
     */
    public static LoginObserver getLoginObserver() {
        return mLoginObserver;
    }

    /**
     * 登录
     *
     * @param loginUrl     登录URL
     * @param phone        手机号
     * @param pwd          密码
     * @param domain       领域
     * @param ticket       第三方登录时的票据；否则为空
     * @param partnerType  第三方类型，否则为-1
     * @param accessToken  用户的accessToken，否则为空
     * @param callback     登录回调函数
     */
    public static void doLogin(String loginUrl, final String phone, final String pwd, String domain, String ticket, int partnerType,
                               String accessToken, final ILoginCallback callback) {
        HttpRequester requester = new HttpRequester();
        // The keys from app onward form the same client-identification set that doLogout and
        // doRegister send, so keep the three in step if one changes.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("phone_number", phone);
        paramMap.put("password", pwd);
        paramMap.put("domain", domain);
        paramMap.put("app", Config.CLIENT_TAG);
        paramMap.put("platform", "Android");
        paramMap.put("channel", Config.PARTNER_ID);
        paramMap.put("version", Application.getInstance().getVersionName());
        paramMap.put("imei", DeviceInfo.getDeviceId());

        // partner_type is sent only when partnerType is 0 or higher, and -1 is the value autoLogin
        // passes when there is no partner. The access token and ticket below are likewise left out
        // when null or empty, so the server never receives those keys empty.
        if (partnerType > -1) {
            paramMap.put("partner_type", partnerType + "");
        }
        if (!TextUtils.isEmpty(accessToken)) {
            paramMap.put("mobile_access_token", accessToken);
        }
        if (!TextUtils.isEmpty(ticket)) {
            paramMap.put("partner_login_ticket", ticket);
        }
        requester.setParams(paramMap);
        ServiceManager.getNetworkService().post(loginUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String response) {
                // On 200 the body is stored first and isLogin then reads it back, so a 200 whose
                // body is empty or not valid JSON ends in onFail rather than onSuccess.
                if (status == 200) {
                    /**
                     *   用户信息存储
                     */
                    saveUserInfo(phone, pwd, response);

                    // callback may be null, because autoLogin passes null. The observer below is
                    // still notified whenever the stored user ended up logged in, independent of
                    // the callback.
                    if (callback != null) {
                        if (isLogin())
                            callback.onSuccess();
                        else
                            callback.onFail("请检查您的网络是否受限制");
                    }
                    if (isLogin())
                        mLoginObserver.notifyExecutors();
                }
                else if (status == 401) {
                    if (callback != null)
                        callback.onFail(parserResult(response));
                }
                else if (status == 602 || status == 600) {
                    if (callback != null)
                        callback.connectTimeout();
                }
                else if (status == 601) {
                    if (callback != null)
                        callback.onFail("服务器地址解析失败!");
                }
                else if (status < 500 || status >= 600) {
                    if (callback != null)
                        callback.onFail("请检查你的网络设置");
                }
                else {
                    if (callback != null)
                        callback.onFail("服务器出错");
                }
            }
        }, requester);

    }


    /**
     * 自动登录
     */
    public static void autoLogin(String url, String domain) {
        // Auto-login runs only when a user is stored and flagged for auto-login; otherwise nothing
        // is sent.
        if (null != getLoginUser() && getLoginUser().isAutoLogin()) {
            //自动登录之前先还原退出登录的状态
            UserTable.getInstance().update(true);
            //自动登录之前先清空cookie
            ServiceManager.getNetworkService().getHttpClient().getCookieStore().clear();
            // The defaults match a non-partner login: an empty ticket and type -1, so doLogin
            // leaves both keys out. A stored partner with type 0 or above replaces them with the
            // partner's access token and type; for example, a partner of type 2 sends partner_type
            // "2".
            String partnerTicket = "";
            String accessToken = getLoginUser().getAccessToken();
            int partnerType = -1;
            if (getLoginUser().getPartner() != null && getLoginUser().getPartner().getPartnerType() > partnerType) {
                partnerTicket = getLoginUser().getPartner().getAccessToken();
                partnerType = getLoginUser().getPartner().getPartnerType();
            }
            // The stored name is what saveUserInfo recorded as the phone, so the replayed login
            // reuses the stored phone and password. With a null callback, the outcome is visible
            // only through the login observer and isLogin.
            doLogin(url, getLoginUser().getName(), getLoginUser().getPassword(), domain, partnerTicket, partnerType, accessToken, null);
        }
    }


    /**
     * 获取当前登录用户
     */
    public static BaseUser getLoginUser() {
        // Reads the record from UserTable on every call and can return null when none is stored,
        // which is why callers here check for null before use.
        return UserTable.getInstance().getUser();
    }

    /**
     * 注销
     */
    public static void doLogout(String logoutUrl, String domain, final ILogoutCallback callback) {
        HttpRequester requet = new HttpRequester();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The request goes out as a POST carrying _method=DELETE. The remaining fields repeat the
        // client-identification set from doLogin.
        paramMap.put("_method", "DELETE");
        paramMap.put("domain", domain);
        paramMap.put("app", Config.CLIENT_TAG);
        paramMap.put("platform", "Android");
        paramMap.put("channel", Config.PARTNER_ID);
        paramMap.put("version", Application.getInstance().getVersionName());
        paramMap.put("imei", DeviceInfo.getDeviceId());
        requet.setParams(paramMap);
        ServiceManager.getNetworkService().post(logoutUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String response) {
                // Only a 200 updates the stored user and clears cookies, after the message has
                // been parsed. Every other status, including 600–602, goes to logoutFail. callback
                // must be non-null because both branches call it without a check.
                if (200 == status) {
                    String message = parserResult(response);
                    UserTable.getInstance().update(true);
                    //退出登录的时候删除cookie信息
                    ServiceManager.getNetworkService().getHttpClient().getCookieStore().clear();
                    callback.logoutSuccess(message);
                }
                else {
                    callback.logoutFail();
                }
            }
        }, requet);
    }

    /**
     * @param registerUrl       注册登录的请求路径
     * @param phone             手机号
     * @param pwd               密码
     * @param surenssPwd        确认密码
     * @param verifyCode        验证码
     * @param domain            领域
     * @param registerCallBack  回调函数
     */
    public static void doRegister(String registerUrl, final String phone, final String pwd, String surenssPwd, String verifyCode,
                                  String domain, final IRegisterCallback registerCallBack) {
        // Unlike doLogin, registration sends agreement and auto_login as fixed "true" strings.
        // registerCallBack must be non-null because every branch calls it directly.
        HttpRequester requester = new HttpRequester();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("phone_number", phone);
        paramMap.put("phone_confirmation", verifyCode);
        paramMap.put("password", pwd);
        paramMap.put("password_confirmation", surenssPwd);
        paramMap.put("agreement", "true");
        paramMap.put("domain", domain);
        paramMap.put("auto_login", "true");
        paramMap.put("app", Config.CLIENT_TAG);
        paramMap.put("platform", "Android");
        paramMap.put("channel", Config.PARTNER_ID);
        paramMap.put("version", Application.getInstance().getVersionName());
        paramMap.put("imei", DeviceInfo.getDeviceId());
        requester.setParams(paramMap);
        ServiceManager.getNetworkService().post(registerUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String response) {
                // A 200 is handled like a login: the response is stored as the current user, and
                // onSuccess depends on that stored record being marked logged in. The login
                // observer is not notified on this path.
                if (status == 200) {
                    /**
                     *   用户信息存储
                     */
                    saveUserInfo(phone, pwd, response);
                    if(isLogin()) {
                        registerCallBack.onSuccess();
                    }
                    else {
                        registerCallBack.onFail("请检查您的网络是否受限制");
                    }
                } else if (status == 400) {
                    try {
                        JSONObject object = new JSONObject(response);
                        registerCallBack.onFail(object.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        registerCallBack.onFail("服务器返回数据出错了");
                    }
                } else if (status == 602 || status == 600) {
                    registerCallBack.connectTimeout();
                } else if (status == 601) {
                    registerCallBack.onFail("服务器地址解析失败!");
                } else if (status < 500 || status >= 600) {
                    registerCallBack.onFail("请检查你的网络设置");
                } else {
                    registerCallBack.onFail("服务器出错");
                }

            }
        }, requester);
    }

    /**
     * 存储用户
     */
    private static void saveUserInfo(String phone, String pwd, String response) {
        // A fresh BaseUser always replaces the stored one, even when parsing fails. A bad response
        // therefore leaves a record holding the given phone and password but with its login flag
        // false.
        BaseUser user = new BaseUser();
        user.setName(phone);
        user.setPassword(pwd);
        if (!StringUtil.isEmpty(response)) {

            try {
                JSONObject obj = new JSONObject(response);
                // Missing fields fall back to the opt defaults: no id stores "0", and a missing
                // phone_number or access_token stores "". active is true only when active_status
                // is exactly 1.
                user.setId(obj.optInt("id") + "");
                user.setPhoneNumber(obj.optString("phone_number"));
                user.setAccessToken(obj.optString("access_token"));
                user.setActive(obj.optInt("active_status") == 1 ?
                        true : false);

                // If partner_login_info exists but is not a JSON object, getJSONObject throws and
                // the whole record is saved as not logged in. A missing partner_type gives 0.
                if (obj.has("partner_login_info")) {
                    JSONObject object = obj.getJSONObject("partner_login_info");
                    ThirdPartner partner = new ThirdPartner();
                    partner.setAccessToken(object.optString("access_token"));
                    partner.setExpiresTime(object.optString("expires_at"));
                    partner.setNickName(object.optString("nick_name"));
                    partner.setPartnerType(object.optInt("partner_type"));
                    user.setPartner(partner);
                }

                // The login flag is set last, so it is true only when every step above completed
                // without a JSONException.
                user.setLogin(true);
            } catch (JSONException e) {
                user.setLogin(false);
                LogUtil.e(e, "Failed to save user info : " + e);
            }
        } else {
            user.setLogin(false);
        }
        UserTable.getInstance().saveUser(user);
    }

    /**
     * 获取验证码
     *
     * @param verifyUrl     验证码URL
     * @param phoneNum      手机号
     * @param isRegistered  是否已经注册过
     * @param forBind  		是否是绑定手机号
     * @param callBack      回调接口
     */
    public static void getVerifyCode(String verifyUrl, String phoneNum, String isRegistered,
                                     boolean forBind, final IGetVerifyCode callBack) {
        HttpRequester requester = new HttpRequester();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("phone_number", phoneNum);
        // isRegistered is passed through unchanged as a string. for_bind_phone_number is added
        // only for binding and is absent otherwise.
        paramMap.put("registered", isRegistered);

        if (forBind) {
            // 绑定手机号时传1
            paramMap.put("for_bind_phone_number", "1");
        }
        requester.setParams(paramMap);

        ServiceManager.getNetworkService().post(verifyUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String response) {
                // Success here is 201, not 200; a 200 falls into the network-settings branch below
                // because it is under 500. callBack must be non-null.
                if (status == 201) {
                    callBack.onSuccess();
                } else if (status == 400) {
                    String msg = parserResult(response);
                    callBack.onFail(msg);
                } else if (status == 602 || status == 600) {
                    callBack.connectTimeout();
                } else if (status == 601) {
                    callBack.onFail("服务器地址解析失败!");
                } else if (status < 500 || status >= 600) {
                    callBack.onFail("请检查你的网络设置");
                } else {
                    callBack.onFail("服务器出错");
                }
            }
        }, requester);
    }

    /**
     * 保存密码网络请求
     *
     * @param phoneNum    手机号
     * @param verifyCode  短信验证码
     * @param pwd         新密码
     * @param confirm_pwd 确认新密码
     * @param callBack    回调接口
     */
    public static void modifyPassword(String modifyUrl, String phoneNum, String verifyCode, String pwd, String confirm_pwd, final IModifyPassword callBack) {

        HttpRequester requesterEntity = new HttpRequester();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("phone_number", phoneNum);
        paramMap.put("phone_confirmation", verifyCode);
        paramMap.put("password", pwd);
        paramMap.put("password_confirmation", confirm_pwd);
        requesterEntity.setParams(paramMap);

        ServiceManager.getNetworkService().post(modifyUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String response) {
                // The body is parsed before branching so that both the 201 success and the 400
                // failure can pass the server's message to the callback.
                String message = parserResult(response);
                if (status == 201) {
                    callBack.modifySuccess(message);
                } else if (status == 400) {
                    callBack.modifyFail(message);
                } else if (status == 602 || status == 600) {
                    callBack.connectTimeout();
                } else if (status == 601) {
                    callBack.modifyFail("服务器地址解析失败!");
                } else if (status < 500 || status >= 600) {
                    callBack.modifyFail("请检查你的网络设置");
                } else {
                    callBack.modifyFail("服务器出错");
                }
            }
        }, requesterEntity);

    }

    /**
     * 解析请求回来的信息
     */
    private static String parserResult(String responseResult) {
        // An empty or null body returns the fixed failure text. A body that is not JSON also
        // returns it, because message is reassigned only after parsing succeeds. Valid JSON
        // without a message field yields "".
        String message = "请求失败";
        if (StringUtil.isEmpty(responseResult)) {
            return message;
        }
        try {
            JSONObject jo = new JSONObject(responseResult);
            message = jo.optString("message");
            // 给用户看的，手机号关键字去掉
            if (message.trim().startsWith("Phone number")) {
                message = message.substring("Phone number".length());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        // Both a stored user and its login flag are required, and a null user returns false. Each
        // getLoginUser call reads UserTable again.
        if (getLoginUser() != null && getLoginUser().isLogin()) {
            return getLoginUser().isLogin();
        }
        return false;
    }


    /**
     * 绑定手机号网络请求
     *
     * @param phoneNum   手机号
     * @param verifyCode 短信验证码
     * @param callBack   回调接口
     */
    public static void bindPhoneNum(String url, final String phoneNum, String verifyCode, final IBindPhoneNumber callBack) {
        HttpRequester requesterEntity = new HttpRequester();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // getLoginUser() is dereferenced while the request is built, so a user must already be
        // stored before calling. The logged-in check happens only later, in parserData.
        paramMap.put("user_id", getLoginUser().getId());
        paramMap.put("phone_number", phoneNum);
        paramMap.put("phone_confirmation", verifyCode);
        requesterEntity.setParams(paramMap);

        ServiceManager.getNetworkService().post(url, new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String response) {
                parserData(status, phoneNum, response, callBack);
            }
        }, requesterEntity);

    }

    private static void parserData(int status, String phoneNum, String response, IBindPhoneNumber callBack) {
        // For binding, HTTP 200 alone is not success; the JSON body's status field decides. optInt
        // returns 0 when status is absent, which equals BIND_PHONE_SUCCESS, so a body of {} counts
        // as success.
        if (status == 200) {
            if (!StringUtil.isEmpty(response)) {
                try {
                    String message = "";
                    JSONObject object = new JSONObject(response);
                    int statusCode = object.optInt("status");
                    if (statusCode == BIND_PHONE_SUCCESS) {
                        // Success also requires a logged-in stored user. The new number is written
                        // onto that record and saved back, so later getLoginUser calls see it.
                        BaseUser user = getLoginUser();
                        if (user == null || !isLogin()) {
                            callBack.onFail("你没有登陆,请重新登陆!");
                        } else {
                            // 绑定成功后，将新的手机号码重新保存
                            user.setPhoneNumber(phoneNum);
                            UserTable.getInstance().saveUser(user);
                            callBack.onSuccess();
                        }
                    } else {
                        // A failure prefers the server's message and otherwise uses the fixed
                        // bind-failure text; for example, {"status":3} yields that fixed text.
                        if (object.has("message")) {
                            message = object.optString("message");
                        } else {
                            message = "手机号绑定失败,请重试!";
                        }
                        callBack.onFail(message);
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
        } else if (status < 500 || status >= 600) {
            callBack.onFail("请检查你的网络设置");
        } else {
            callBack.onFail("服务器出错");
        }
    }

    /**
     * Shared shape for the login, register, verify-code and bind callbacks. IModifyPassword and
     * ILogoutCallback declare their own methods, and the logout one has no timeout case.
     */
    private interface IBaseCallBack {
        void onSuccess();

        void onFail(String msg);

        void connectTimeout();
    }

    /**
     * 获得验证码回调监听
     */
    public interface IGetVerifyCode extends IBaseCallBack {

    }

    /**
     * 密码修改回调监听
     */
    public interface IModifyPassword {
        void modifySuccess(String msg);

        void modifyFail(String msg);

        void connectTimeout();
    }

    /**
     * 绑定手机号回调接口
     */
    public interface IBindPhoneNumber extends IBaseCallBack {

    }

    /**
     * 注册回调监听
     */
    public interface IRegisterCallback extends IBaseCallBack {

    }

    /**
     * 登录回调监听
     */
    public interface ILoginCallback extends IBaseCallBack {

    }

    /**
     * 注销回调接口
     */
    public interface ILogoutCallback {
        void logoutSuccess(String msg);

        void logoutFail();
    }
}

/*
 * Sends share content for an activity through SMS, email, WeChat or a weibo, and encodes and
 * decodes the invite codes used to credit inviters. Each channel closes the activity once the
 * share is handed off or succeeds. WeChat and weibo failures only toast, so the user can try
 * again. getCode and getUserId are inverses that tie a code to the month it was made.
 */
package com.fenlezo.android.tuan800.ui.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenlezo.android.framework.share.Message;
import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboShareListener;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.ui.ShareAuthenticatedActivity;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PhoneUtils;
import com.fenlezo.android.wxapi.WXAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Share {
    private Activity mActivity;
    private String mType = "";
    public static final int SHARE_TYPE_DEAL = 1;
    public static final int SHARE_TYPE_BUY_SESSION = 2;
    public static final int SHARE_TYPE_INTEGRAL_DEAL = 3;
    public static final int SHARE_TYPE_INTEGRAL_EXCHANGE = 4;
    public static final int SHARE_TYPE_INTEGRAL_LOTTERY = 5;
    public static final int SHARE_TYPE_INTEGRAL_INVITE = 6;
    public static final int SHARE_TYPE_APP = 7;

    public Share(Activity activity) {
        mActivity = activity;
    }

    public void shareWithSms(String shareContent) {
        PhoneUtils.sendSms(mActivity, shareContent);
        mActivity.finish();
    }

    public void shareWithEmail(String title, String shareContent) {
        PhoneUtils.sendEmail(mActivity, title, shareContent);
        mActivity.finish();
    }

    /**
     * If WXAgent reports the message wasn't sent, the user is asked to install or update WeChat
     * and the activity stays open.
     */
    public void shareSoftWithWx(String title, Bitmap thumb, String content,
            String url, boolean isTimeLine) {
        boolean result = WXAgent.sendMsgToWx(title, thumb, content, url,
                isTimeLine);
        weixinTips(result);
    }

    private void weixinTips(boolean result) {
        if (!result) {
            CommonUtils.showToastMessage(mActivity, "请安装微信或升级微信");
        } else {
            mActivity.finish();
        }
    }

    /**
     * Uses the token stored under weibo_token_prefix plus the weibo's type; success finishes the
     * activity, failure only shows the message.
     */
    public void authSession(Weibo weibo, Message message) {
        String accessToken = Preferences.getInstance().get(
                "weibo_token_prefix" + weibo.type);
        weibo.share(message, accessToken, new WeiboShareListener() {

            @Override
            public void onPostSuccess(String msg) {
                CommonUtils.showToastMessage(mActivity, msg);
                mActivity.finish();
            }

            @Override
            public void onPostFailure(String msg) {
                CommonUtils.showToastMessage(mActivity, msg);
            }
        });
    }

    /**
     * Hands the message, title and weibo to ShareAuthenticatedActivity as extras and closes this
     * activity.
     */
    public void authenticated(Message message, String title, Weibo weibo) {
        Intent intent = new Intent(mActivity, ShareAuthenticatedActivity.class);
        intent.putExtra("authenticated_title", title);
        intent.putExtra("intent_message", message);
        intent.putExtra("weibo_extra", weibo);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Appends the two-digit month to the numeric id and writes the result in base 36; e.g. id
     * 12345 in March gives 1234503, which is qgjr. A non-numeric id, or one too long for a long,
     * throws NumberFormatException.
     */
    public static String getCode(String UserId) {
        SimpleDateFormat df = new SimpleDateFormat("MM");// 设置日期格式
        String month = df.format(new Date());
        return Long.toString(Long.parseLong(UserId + month), Character.MAX_RADIX);
    }

    /**
     * Reverses getCode: it decodes base 36, checks that the last two digits equal the current
     * month and strips them. For example, qgjr in March gives 12345, but in April, or for text
     * that isn't base 36, it returns empty.
     */
    public static String getUserId(String userCord) {
        String userCode = "";
        SimpleDateFormat df = new SimpleDateFormat("MM");// 设置日期格式
        String month = df.format(new Date());
        try {
            userCode = Long.parseLong(userCord, Character.MAX_RADIX) + "";
        } catch (NumberFormatException e) {
            userCode = "";
        }
        int length = userCode.length();
        if (length >= 2 && month.equals(userCode.substring(length - 2, length))) {
            userCode = userCode.substring(0, length - 2);
        } else {
            userCode = "";
        }
        LogUtil.d("<---------------------userCord---------------------->"
                + userCord + ", userID ------>" + userCode);
        return userCode;
    }

}

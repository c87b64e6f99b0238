/*
 * Shows one deal's page in the inherited web view and turns the title bar's right button into
 * either a buy or join button or a favorite toggle. onCreate reads the deal and its source from
 * the intent, loads the page URL with tracking parameters appended, and labels the button from the
 * deal's sold-out, closing-time, buyability and price fields. A click either runs the favorite
 * task or goes through goAhead. For the WAP CPS pay type, goAhead first asks the coupon service
 * which flow applies, and then opens either a CPS web page or the order screen. Login prompts
 * interrupt these paths, and onActivityResult resumes the interrupted step when the returned
 * result code is 45.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.base.WebViewActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.CouponParser;
import com.fenlezo.android.tuan800.ui.extendsview.FavoriteDialog;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.MD5;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;

public class DealWebViewActivity extends WebViewActivity {

    private static final String PATH = "http://gate.baidu.com/tc?bd_page_type=1&src=";
    private static final int WAP_STATUS = 1;
    private static final int WEB_STATUS = 2;
    private static final int WEB2WAP_STATUS = 3;
    private static final String WEB_STR = "web";
    private static final String WAP_STR = "wap";
    private static final String WEB2WAP_STR = "web2wap";
    private Deal mDeal;
    /**
     * Default source, replaced in getFromValue by the intent's "deal_src" extra when the intent
     * exists.
     */
    private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT;
    /**
     * Starts empty, but getFromValue overwrites it with getStringExtra, which yields null when the
     * intent has no "deal_src_id" extra.
     */
    private String mDealSrcId = "";
    private String mShopId;
    /**
     * Current favorite state of the deal. It is set once from the stored favorite ids in onCreate,
     * then updated by AddFavoriteTask, and passed back into each new task so it knows which way to
     * toggle.
     */
    private boolean misFavorite;

    private TextView mAddFavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFromValue();
        // The page choice depends only on the WAP URL: an empty mWapUrl selects the web-to-wap
        // mode, which loads mDealUrl instead.
        if (StringUtils.isEmpty(this.mDeal.mWapUrl)) {
            setViewStatus(WEB2WAP_STATUS);
        } else {
            setViewStatus(WAP_STATUS);
        }
        misFavorite = isDealFavorite();
        if (this.mDeal != null) {
            this.mRightBtn.setVisibility(View.VISIBLE);
            // The checks run in priority order: sold out first, then a close time earlier than
            // now, and only then the buy or favorite labels. A deal that is both sold out and
            // expired therefore shows the sold-out text.
            if (this.mDeal.mIsSoldOUt) {
                this.mRightBtn.setClickable(false);
                this.mRightBtn.setBackgroundColor(getResources().getColor(
                        R.color.gray));
                this.mRightBtn.setText(R.string.app_deal_sold_out);
            } else if (this.mDeal.mCloseTime != null
                    && this.mDeal.mCloseTime.before(new Date())) {
                this.mRightBtn.setClickable(false);
                this.mRightBtn.setBackgroundColor(getResources().getColor(
                        R.color.gray));
                this.mRightBtn.setText(R.string.app_deal_expire_time);
            } else {
                // A deal with mCanBuy of 0 or no pay type can't be bought, so the button becomes a
                // favorite toggle. For example, misFavorite true gives "取消收藏" and false gives
                // "加入收藏".
                if (mDeal.mCanBuy == 0
                        || StringUtils.isEmpty(mDeal.mPayType)) {
                    mRightBtn
                            .setText(misFavorite ? "取消收藏"
                                    : "加入收藏");
                } else {
                    // A price of 0.0 or below shows "立即参与"; any positive price, such as 9.9, shows
                    // "立即购买".
                    if (mDeal.mPrice <= 0.0) {
                        mRightBtn.setText("立即参与");
                    } else {
                        mRightBtn.setText("立即购买");
                    }
                }

            }
        }

        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeats the label condition from onCreate, so the click action always matches
                // the text on the button.
                if (mDeal.mCanBuy == 0
                        || StringUtils.isEmpty(mDeal.mPayType)) {
                    if (Session2.isLogin()) {
                        new AddFavoriteTask(DealWebViewActivity.this, mDeal,
                                misFavorite).execute();
                    } else {
                        CommonUtils.showToastMessage(DealWebViewActivity.this,
                                "您还未登录，请先登录");
                        final Intent intent = new Intent(
                                DealWebViewActivity.this,
                                UserLoginActivity.class);
                        // The user must log in before a favorite can be changed. The result comes
                        // back through onActivityResult.
                        startActivityForResult(intent, AppConfig.WAP_TO_LOGIN);
                    }
                } else {
                    // A deal with a non-empty warning must be confirmed in a dialog first; goAhead
                    // only runs from the dialog's click callback.
                    if (mDeal != null
                            && !StringUtils.isEmpty(mDeal.mWarning)) {
                        MAlertDialog.showDialogWithMidTip(
                                DealWebViewActivity.this, "", mDeal.mWarning,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        goAhead();
                                    }
                                });
                    } else {
                        goAhead();
                    }
                }
            }

        });
    }

    private void debug(String content) {
        LogUtil.d("{DealWebView}--> " + content);
    }

    /**
     * Does nothing when there is no intent, which leaves mDeal null and the source fields at their
     * defaults.
     */
    private void getFromValue() {
        final Intent intent = getIntent();
        if (intent != null) {
            mDeal = (Deal) intent.getSerializableExtra("deal");
            // 商品来源
            mDealSrc = intent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
            // 推荐商品时该ID为推荐的商品ID
            mDealSrcId = intent.getStringExtra("deal_src_id");
            // 商户id
            mShopId = intent.getStringExtra("shop_id");
        }
    }

    private void goAhead() {

        // Only the WAP CPS pay type needs the coupon lookup; every other selected type goes
        // straight to the purchase path.
        if (mDeal.mSelectedType == ClientPayType.SupportType.WAP_CPS.getType()) {
            if (Session2.isLogin()) {
                new GetUserCouponTask(this).execute();
            } else {
                new DealDetailActivity.LoginOrRegisterDialog(this, 2).show();
            }
        } else {
            goForwardToBuy();
        }
    }

    /**
     * Asks the coupon list service which pay flow applies to this user and deal, then continues on
     * that flow on the main thread.
     */
    private class GetUserCouponTask extends LoadingDialog<Void, String> {

        public GetUserCouponTask(Context context) {
            super(context, R.string.app_net_request,
                    R.string.app_data_load_fail);
        }

        @Override
        public String doInBackground(Void... params) {

            try {
                HashMap<String, String> myparams = new HashMap<String, String>();
                // These calls read the logged-in user, so the task must only start after login.
                // goAhead and the login result both ensure this.
                myparams.put("user_id", Session2.getLoginUser().getId());
                myparams.put("device_id", DeviceInfo.getDeviceId());
                myparams.put("mac", DeviceInfo.getMacAddress());
                myparams.put("mobile", Session2.getLoginUser()
                        .getPhoneNumber());
                // Uses the daigou product id when the deal has daigou data; otherwise it uses the
                // deal's own id, turned into a string by the + "".
                myparams.put("product_id", (mDeal.mDaigou == null ? mDeal.mId
                        : mDeal.mDaigou.productId) + "");
                myparams.put("select_type", "" + mDeal.mSelectedType);
                myparams.put("has_zhi", "1");
                myparams.put("total_price", "" + mDeal.mPrice);
                myparams.put("client_sign", "1");
                myparams.put("page_no", "-1");
                String request_url = NetworkConfig.getUrl(
                        NetworkConfig.getNetConfig().COUPON_LIST_URL,
                        myparams);
                // Any failure while building or sending the request is caught here, and null is
                // returned as the result.
                return ServiceManager.getNetworkService().getSync(request_url);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void doStuffWithResult(String result) {
            // Passes the raw response, which may be null after a failure, to the parser. The
            // returned type picks the flow.
            int type = CouponParser.getSelTypeByCoupon(result);

            if (type == ClientPayType.SupportType.WAP_CPS.getType()) {
                // CPS
                goForwardToCPS();
            } else {
                // 正常流程
                mDeal.mSelectedType = type;
                goForwardToBuy();
            }

        }

    }

    private void goForwardToBuy() {
        if (Session2.isLogin()) {
            startOrderActivity();
        } else {
            new DealDetailActivity.LoginOrRegisterDialog(this, 1).show();
        }
    }

    private void startOrderActivity() {
        // The final argument 6 matches the request code that onActivityResult treats as a return
        // from ordering.
        CreateOrderActivity.invoke(this, mDeal, mDealSrc, mDealSrcId,
                getShopId(), 6);
    }

    /**
     * An explicit shop id from the intent wins; otherwise the deal's shop id is used, and "" when
     * the deal or its shop is missing. For example, with no "shop_id" extra and a deal shop of id
     * "88", the result is "88".
     */
    private String getShopId() {
        String shopId = "";
        if (StringUtils.isEmpty(this.mShopId)) {
            if (this.mDeal != null) {
                if (this.mDeal.mShop == null) {
                    shopId = "";
                } else {
                    shopId = this.mDeal.mShop.getId();
                }
            }

        } else {
            shopId = this.mShopId;
        }

        return shopId;
    }

    private boolean isDealFavorite() {
        boolean finished = false;
        // The stored ids are strings, so the numeric deal id is turned into a string for
        // comparison. A deal id of 123 matches the entry "123".
        for (String id : Settings.getFavoriteDealIds()) {
            if (id.equals(this.mDeal.mId + "")) {
                finished = true;
                break;
            }
        }
        return finished;
    }

    /**
     * Runs the shared favorite dialog for this deal, then mirrors the new state into this screen's
     * result, field and button text.
     */
    private class AddFavoriteTask extends FavoriteDialog {

        public AddFavoriteTask(Context context, Deal deal, boolean isFavorite) {
            super(context, deal, isFavorite);
        }

        @Override
        public void setFavorite(Boolean isFavorite) {
            if (isFavorite.booleanValue() != misFavorite) {
                setResult(AppConfig.DEAL_FAVORITE);
            }
            // Sets the result code to tell the caller which favorite state the deal ended in.
            if (isFavorite.booleanValue()) {
                setResult(AppConfig.WEB_FAVORITE_DEAL_TURE);
            } else {
                setResult(AppConfig.WEB_FAVORITE_DEAL_FALSE);
            }
            misFavorite = isFavorite.booleanValue();
            mRightBtn
                    .setText(isFavorite.booleanValue() ? "取消收藏"
                            : "加入收藏");
        }
    }

    private void setViewStatus(int status) {
        // This URL, the deal URL or else the WAP URL tagged "wap", is only kept for statuses other
        // than the two cases below.
        String url = StringUtils.isEmpty(mDeal.mDealUrl) ? mDeal.mWapUrl
                : mDeal.mDealUrl;
        url = addCpcParams(url, WAP_STR);
        switch (status) {
        case WAP_STATUS:
            url = addCpcParams(mDeal.mWapUrl, WAP_STR);
            break;
        case WEB2WAP_STATUS:
            url = addCpcParams(mDeal.mDealUrl, WEB2WAP_STR);
            break;
        default:
            break;
        }
        // Clears the previous page before loading, so old content is not shown while the new URL
        // loads.
        mWebView.clearView();
        mWebView.loadUrl(url);
        debug(url);
    }

    /**
     * Appends platform, app version, partner channel, device id, deal id and the page type as
     * "&key=value" pairs. For example, type "wap" and deal id 5 add "...&dealId=5&type=wap" at the
     * end of the given URL.
     */
    private String addCpcParams(String url, String type) {
        String newUrl = url;
        newUrl = newUrl + "&platform=android";
        newUrl = newUrl + "&version="
                + com.fenlezo.android.framework.Application.getInstance()
                        .getVersionName();
        newUrl = newUrl + "&channelId=" + Config.PARTNER_ID;
        newUrl = newUrl + "&deviceId=" + DeviceInfo.getDeviceId();
        newUrl = newUrl + "&dealId=" + mDeal.mId;
        newUrl = newUrl + "&type=" + type;
        return newUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code 45 resumes the step that led to the login or order screen; the
        // request code selects which step to resume.
        if (resultCode == 45) {
            switch (requestCode) {
            case 9:
            case 11:
                startOrderActivity();
                break;
            case 34:
                new GetUserCouponTask(this).execute();
                break;
            case 10:
                new AddFavoriteTask(this, mDeal, misFavorite).execute();
                break;
            case 6:
                new GetUserCouponTask(this).execute();
                break;
            }
        }
        // Coming back from the order screen always closes this page with RESULT_OK, whatever
        // result code came back.
        if (requestCode == 6) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void goForwardToCPS() {
        // Any exception while building the CPS URL is caught here, and then no page is opened.
        try {
            Intent myintent = new Intent(this,
                    AdvertisementWebViewActivity.class);
            myintent.putExtra("title", "CPS测试");
            myintent.putExtra("zheFlag", true);
            myintent.putExtra("url", getCpsUrl());
            startActivity(myintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCpsUrl() throws Exception {
        String cpsUrl = mDeal.mOrderUrl;// cps的地址
        // An empty order URL is logged and returned unchanged, without any parameters.
        if (!StringUtils.isEmpty(cpsUrl)) {

            // A missing login user gives empty uid and mobile values. The signature then hashes
            // "&&tuan800_app".
            String loginUserId = Session2.getLoginUser() == null ? ""
                    : Session2.getLoginUser().getId();
            String loginUserMobile = Session2.getLoginUser() == null ? ""
                    : Session2.getLoginUser().getPhoneNumber();

            String source = "tuan800_app";

            cpsUrl = cpsUrl
                    + "?"
                    + "uid="
                    + (Session2.getLoginUser() == null ? "" : Session2
                            .getLoginUser().getId())// uid
                    + "&mobile="
                    + (Session2.getLoginUser() == null ? "" : Session2
                            .getLoginUser().getPhoneNumber());// mobile
            cpsUrl = cpsUrl + "&platform=android";// platform
            cpsUrl = cpsUrl
                    + "&version="
                    + com.fenlezo.android.framework.Application.getInstance()
                            .getVersionName();
            cpsUrl = cpsUrl
                    + "&source="
                    + source;
            cpsUrl = cpsUrl
                    + "&deviceId="
                    + DeviceInfo.getDeviceId();// device_id
            cpsUrl = cpsUrl + "&orderPage=true";
            cpsUrl = cpsUrl + "&mac=" + DeviceInfo.getMacAddress();

            // The sign is the MD5 of user id, mobile and source joined by "&". For user "42" with
            // mobile "13800000000", it hashes "42&13800000000&tuan800_app".
            cpsUrl = cpsUrl
                    + "&sign="
                    + MD5.getMD5(loginUserId + "&" + loginUserMobile + "&"
                            + source);// md5 签名

            // Adds the deal source read from the intent, so the CPS order keeps its origin.
            cpsUrl = cpsUrl + "&orderSource=" + mDealSrc;// 订单来源orderSource
        }
        LogUtil.d("{DealDetail} --> cps url = " + cpsUrl);
        return cpsUrl;
    }
}

/*
 * Fills the endpoint fields inherited from BaseNetConfig with test-environment URLs. Everything
 * happens in the constructor: a few base URLs are assigned first, and most endpoints are then
 * built by string concatenation on them, so each base must be set before anything that reads it. A
 * base field reassigned later would not update endpoints already built from it. Some endpoints are
 * full literals on other hosts and do not follow any base field.
 */
package com.fenlezo.android.tuan800.config;

public class TestNetConfig extends BaseNetConfig {
    /**
     * Assignment order matters here, because concatenation reads the current value of each base
     * field.
     */
    public TestNetConfig() {
        //终端接口
        BASE_URL = "http://203.0.113.10/";
        BASE_URL_PAY = "http://203.0.113.20:8131/";
        PASSPORT_BASE_URL = "http://passport.dealsite.example/m/";
        LIMIT_BUY_TAB_URL = "http://203.0.113.10/tuan800/api/v3/SpecOfferCategoryV2/?";
        // Built on BASE_URL, so it must come after BASE_URL is set.
        PUSH_URL = BASE_URL + "pushv3/public?";
        DEAL_SUIT_URL = "http://203.0.113.20:8133/channel-zhigou-api/get-packages.json?";
        ORDER_PHONE_VERIFY_CODE = "http://api.dealsite-test.example/order/phone_number_confirm";
        ORDER_LIST_URL = "http://192.168.1.36:8009/tuan800/getordersbynum.json?";
        EXCHANGE_NOTE_URL = "http://203.0.113.20:8136/coupons-api/get-coupons-by-user.json?";
        // Keyword suggestions use the payment host BASE_URL_PAY, not BASE_URL.
        KEY_WORD_SEARCH_URL = BASE_URL_PAY + "v4/suggest?";
        //我的订单
        MY_ORDER_URL = BASE_URL_PAY + "orders/v6/get_order_list?";
        MY_ORDER_DETAIL_URL = BASE_URL_PAY + "orders/detail?";
        ORDER_CONSUME = BASE_URL_PAY + "orders/set_used.json?";
        ORDER_DELETE = BASE_URL_PAY + "orders/delete.json?";
        // 积分
        BASE_INTEGRAL_URL = "http://203.0.113.10/";
        // 交易中心apiv4
        DEAL_BUY_ID = BASE_URL + "v4/deals/";
        DEAL_LIST_URL = BASE_URL + "v4/deals?";
        DEAL_SITE_LIST_URL = BASE_URL + "v4/sites/";
        // Search uses the deal list endpoint, so it must be assigned after DEAL_LIST_URL.
        DEAL_SEARCH_URL = DEAL_LIST_URL;
        TOPIC_DEAL_LIST_URL = BASE_URL + "v3/deals?";
        ALL_SHOP_LIST_URL = BASE_URL + "v4/shops?";
        SEARCH_SHOP_LIST_URL = BASE_URL + "v4/search?";
        NEARBY_SHOP_LIST_URL = BASE_URL + "v4/nearby?";
        SHOP_POLY_DEALS = BASE_URL + "v4/shops/";
        ADD_FAVORITE_URL = BASE_URL + "v3/favorites";
        GET_MY_DEAL = BASE_URL + "v4/favorites?";
        GET_MY_DEAL_IDS = BASE_URL + "v4/favorites/ids?";
        // Same path as ADD_FAVORITE_URL with a trailing slash added.
        REMOVE_FAVORITE = BASE_URL + "v3/favorites/";
        GET_COMMENTS = BASE_URL + "v3/comments?";
        SEND_COMMENTS = "http://m.api.dealsite.example/mobile_api/android/post_comment";
        GET_CITY_HOT_KEYWORDS = BASE_URL + "v2/hot_keywords";
        PASSPORT_REGISTER_URL = PASSPORT_BASE_URL + "users";
        // Resolves to PASSPORT_BASE_URL followed by "sessions", the value Settings.systemInit
        // passes to auto-login when this config is the active one.
        PASSPORT_LOGIN_URL = PASSPORT_BASE_URL + "sessions";// 登录、注销
        PASSPORT_GET_VERIFY_CODE = PASSPORT_BASE_URL + "phone_confirmations";
        PASSPORT_RESET_PASSWORD = PASSPORT_BASE_URL + "passwords";
        // Built on PASSPORT_REGISTER_URL, which has no trailing slash, hence the leading "/".
        PASSPORT_BIND_PHONE = PASSPORT_REGISTER_URL + "/bind_phone_number";
        PASSPORT_WEB_LOGIN = "http://sso.dealsite.example/m/jump_request";
        PASSPORT_VALIDATE_CODE = PASSPORT_BASE_URL + "phone_confirmations/validate";
        // 咨询中心
        SHOPS_COUNT_LIST_URL = BASE_URL + "v3/child_shops?";
        NEARBY_DEAL_LIST_URL = BASE_URL + "v3/shops/nearby?";
        // 交易中心
        GET_SITES_URL = BASE_INTEGRAL_URL + "tuan800/api/v3/tuangousitev2/?";
        GET_ALL_SITES_URL = BASE_URL + "v3/sites";
        HOT_BAND_URL = "http://api.discountsite.example/sub/chain12?cmd=get_brand_with_deals&image=androidlogo";
        RECOMMEND_RUL = BASE_URL + "tuan800/orderrecommend?";
        // 域名api接口
        COMPOSITE_URL = BASE_INTEGRAL_URL + "api/checkconfig/v3";
        SEARCH_HOT_KEY_URL = COMPOSITE_URL + "/search?";
        RECOMMENDATION_BOOL_URL = COMPOSITE_URL + "/recommend?";
        SOFT_UPDATE_URL = COMPOSITE_URL + "/soft?";
        BANNER_URL = COMPOSITE_URL + "/banner?";
        HOTTOPIC_URL = COMPOSITE_URL + "/hottopic?";
        TOP_URL = COMPOSITE_URL + "/top?";
        // 反馈
        FEEDBACK_URL = BASE_INTEGRAL_URL + "user/feedback";// 意见反馈

        // Payment and deal feedback share the "feedback/api/v1/" prefix and differ only in the
        // final segment.
        PAYMENT_FEEDBACK_URL = BASE_INTEGRAL_URL + "feedback/api/v1/paymentfeedback/";//支付反馈
        DEAL_FEEDBACK_URL = BASE_INTEGRAL_URL + "feedback/api/v1/dealfeedback/";//团购反馈
        WEIXIN_WAP_URL = "http://m.dealsite.example/hz/weixin?";

        // 分享
        SHARE_URL = "http://w.dealsite.example/fenxiang/tuan800";
        SHARE_IMG_URL = "http://p12.dealsite-img.example/static_image/static_image/0003/1085/webp-4c83a316-86d0-4c07-8f73-f0f460346f0c.jpg";

        // Coupon checks go to the payment host.
        COUPON_CHECK_URL = BASE_URL_PAY + "activity/check?";
        // 推荐
        RECOMMENDATION_URL = BASE_INTEGRAL_URL + "recommendv2/api/v1/recommendv2/?";
        DOWNLOAD_APP = BASE_INTEGRAL_URL + "recommendv2/downloadApp?";

        // 积分
        EXCHANGE_VOUCHER_URL = BASE_INTEGRAL_URL + "voucher/redeem?";
        GET_INTEGRAL_CHANGE = BASE_INTEGRAL_URL + "voucher/all";// 积分兑换
        GET_INTEGRAL_GAIN = BASE_INTEGRAL_URL + "integral/rule?";// 积分获取
        GET_INTEGRAL_PAYOUT = BASE_INTEGRAL_URL + "mobile_api/v3/score_histories?";// 积分支出
        GET_INTEGRAL_URER_PAYOUT = "http://api.dealsite.example/mobile_api/v3/score_accounts?";// 个人积分信息
        ADD_INTEGRAL_POINT = BASE_INTEGRAL_URL + "integral/pointv2?";// 打点获取积分
        GET_INTEGRAL_POINT = "http://m.api.dealsite.example/integral/user?";// 获取积分点
        GET_INTEGRAL_INVITE = BASE_INTEGRAL_URL + "integral/invite_award?";// 获取邀请人积分数
        GET_INTEGRAL_TODAY = BASE_INTEGRAL_URL + "integral/today?";// 显示今日积分

        // The list URL ends with "?" for query parameters, while the detail URL on the next line
        // has the same path ending with "/".
        GET_INTEGRAL_EXCHANGE = BASE_INTEGRAL_URL + "integral/api/pointmall/PointMallExchangeRecord/?";// 积分兑换列表 GET
        GET_INTEGRAL_EXCHANGE_DETAIL = BASE_INTEGRAL_URL + "integral/api/pointmall/PointMallExchangeRecord/";// 积分兑换详情
        GET_INTEGRAL_LOTTERY = BASE_INTEGRAL_URL + "integral/api/lottery/LotteryWinRecord/?";//幸运抽奖列表
        GET_INTEGRAL_LOTTERY_DETAIL = BASE_INTEGRAL_URL + "integral/api/lottery/LotteryWinRecord/";// 幸运抽奖详情
        // 签到
        GET_SIGN_ALMANAC = BASE_INTEGRAL_URL + "tuan800/almanacthesaurus";// 签到日历表
        GET_SIGN_INTEGRAL = BASE_INTEGRAL_URL + "check_in_service/info?";// 获得签到积分
        GET_SIGN_ADD_INTEGRAL = BASE_INTEGRAL_URL + "check_in_service/check_in?";// 添加签到信息

        //积分商城and积分抽奖
        INTEGRAL_SHOP_URL = BASE_INTEGRAL_URL + "integral/api/pointmall/PointMallProduct/?"; //积分商城
        // Product detail reuses the product list path with "/" in place of "?".
        INTEGRAL_DETAIL_URL = BASE_INTEGRAL_URL + "integral/api/pointmall/PointMallProduct/"; //积分订单详情
        INTEGRAL_EXCHANGE_URL = "http://m.api.dealsite.example/integral/pointmall/exchange";  //积分兑换地址

        // Current lottery API; the two lines after it are the older WAP page and draw-result URLs.
        INTEGRAL_LOTTERY_ACTION_URL = BASE_INTEGRAL_URL + "integral/api/lottery/LotteryActivity/?"; //积分抽奖
        INTEGRAL_LOTTERY_WAP_URL = "http://m.dealsite.example/hd/ggks/"; //老版积分抽奖wap
        INTEGRAL_LOTTERY_RESULT_URL = "http://m.api.dealsite.example/integral/lottery/draw?"; //老版抽奖结果


        // Full literal instead of BASE_INTEGRAL_URL, so it keeps its host if the base fields
        // change.
        GET_MESSAGE_CENTER = "http://203.0.113.10/tuan800/api/v3/message/?";
        SET_MESSAGE_READ = BASE_INTEGRAL_URL + "tuan800/updatemessage?";
        POST_ORDER_REFUND = BASE_URL_PAY + "refund_request/receive.json?";

        HOT_ACTION_URL = "http://203.0.113.10/tuan800/api/v3/Tuan800ActiveBanner/?";
        //启动广告
        BIG_BANNER_URL = "http://203.0.113.10/tuan800/api/v3/Tuan800StartBanner/?";
        FEEDBACK_REPLY_URL = BASE_INTEGRAL_URL + "user/feedbackreply?";
        // Concern endpoints: v4 for list and ids, v3 for follow and cancel; the cancel URL adds a
        // trailing slash.
        ATTEND_SHOP_URL = BASE_URL + "v4/concerns?";
        ATTEND_SHOP_IDS_URL = BASE_URL + "v4/concerns/ids?";
        SHOP_ATTEND_URL = BASE_URL + "v3/shop_concerns";
        SHOP_CANCEL_ATTEND_URL = BASE_URL + "v3/shop_concerns/";
        LIMIT_BUY_DATA_URL = BASE_URL + "v3/wireless_deals?";
        COUPON_LIST_URL = BASE_URL + "coupons-api/get-valid-coupons.json?";
        SEND_ORDER_LOG = BASE_URL_PAY + "orders/receive_pay_info.json";

        //折800
        ZHE_CATEGORY_TAB_URL = "http://m.api.dealsite.example/tuan800/api/v3/ZheTags/?";
        ZHE_CATEGORY_DATA_URL = "http://m.api.discountsite.example/tao800/prdofcategory.json?";
        FILTER_OPTIONS_URL = BASE_URL + "v3/tag_attributes";
        // Already carries "format=json" in its query string, unlike the other URLs, which end with
        // a bare "?".
        GET_HOT_CATEGORY = BASE_URL + "tuan800/api/v3/HotCategory/?format=json";
        GET_EXCHANGE_COUPONS = BASE_URL + "coupons-api/get-coupons-by-user_v2.json?";
        LOAD_TAOBAO_SITE_INFO = "http://m.api.dealsite.example/tuan800/clientcontrol/android/1/client.json";
        // Payment-method lookup uses the same "orders/v6/" prefix as MY_ORDER_URL.
        GET_PAYMENT_URL = BASE_URL_PAY + "orders/v6/get_paymethod_by_dealid?";

        // Address read and update share one base path; the update URL adds "/update".
        RECEIVE_ADDRESS_INFO = "http://zapi.discountsite.example/profile/address";
        RECEIVE_ADDRESS_UPDATE = "http://zapi.discountsite.example/profile/address/update";

    }

}

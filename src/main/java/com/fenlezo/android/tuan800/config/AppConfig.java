/*
 * String keys and integer codes shared across the app, with no behaviour of their own;
 * PageListRequest uses DOMAIN to choose which stored cookies to send. Strings are compared by
 * content and ints by value, so two constants with the same value cannot be told apart by whoever
 * receives them.
 */
package com.fenlezo.android.tuan800.config;

public class AppConfig {
	/**
	 * Passed to CookieTable.getCookieByDomain by PageListRequest whenever cookies are enabled.
	 */
	public static final String DOMAIN = "fenlezo.com";
	public static final String ZHE_DOMAIN = "zhe800.com";

	/**
	 * Holds the same string as SEARCH_KEY, so both names read and write one entry.
	 */
	public static final String HOT_CATEGORY_KEY = "search_key";
	/**
	 * Differs from HOT_CATEGORY_KEY, so the two hot-category values are stored under separate
	 * keys.
	 */
	public static final String HOT_CATEGORY_DAY = "hot_category_day";

	public static final String SEARCH_KEY = "search_key";
	public static final String TAB_TAG = "tab_tag";
	public static final String COMPOSITE_TAG = "composite_tag";
	public static final String IS_SEARCH = "is_search";
	/** pageSize */
	public static final int DEFAULT_PAGE_SIZE = 15;
	/** PageExtra */
	public static final String ENTRY_SPOT = "SPOT_KEY";
	/** 编辑spot返回 */
	public static final String SET_SPOT_OK_KEY = "SET_SPOT_OK_KEY";
	/** request_code_set_spot */
	public static final int SET_SPOT_REQUEST_CODE = 1;
	/** 页面路由 */
	public static final String GUIDE_TO_CITY = "guide2city";

	public static final String LAST_CITY_NAME = "last_city_name";
	/** 团购id */
	public static final String DEAL_ID = "dealId";
	/** 通用分类 */
	public static final int ALL_CATEGORY = 0;
	/** 搜索分类 */
	public static final int SEARCH_CATEGORY = 1;
	/** 逛附近分类 */
	public static final int NEAR_CATEGORY = 2;
	/** 今日分类 */
	public static final int TODAY_CATEGORY = 3;
	/** 全部团购点击分类 */
	public static final int SITE_CATEGORY = 4;
	/** 通用的实体头 */
	public static final String ENTITY_DEAL = "deal";
	/** 通用的实体头 */
	public static final String ENTITY_LOTTERY = "integral_lottery";
	/** 通用的实体头 */
	public static final String ENTITY_COUPON = "coupon";
	/** 通用的实体头 */
	public static final String ENTITY_CATEGORY = "category";
	/** 团购点 */
	public static final String ENTITY_SITE = "site";
	/** 商家 */
	public static final String ENTITY_SHOP = "shop";
	/** 添加商家 */
	public static final String ENTITY_SHOP_ADD = "shop_add";

	/**
	 * The ENTITY_ strings in this class are all distinct, so each names exactly one entry.
	 */
	public static final String ENTITY_TOPIC = "topic";
	/** 事件 */
	public static final String ENTITY_PUNCTUATION = "punctuation";

	/** 团购商家列表业务 */
	public static final String ENTITY_SHOP_POLY = "shop_poly";

	public static final String ENTITY_SHOP_LIST = "shop_list";
	/** 积分 */
	public static final String ENTITY_INTEGRAL = "integral";
	/** 我的订单的参数 */
	public static final String ENTITY_MY_ORDER = "my_order";
	/** 订单信息 */
	public static final String ENTITY_ORDER = "order";
	/** 城市 */
	public static final String ENTITY_CITY = "city";
	/** 筛选条件 */
	public static final String ENTITY_FILTER_BEAN = "filter_bean";
	/** 团购id */
	public static final String ENTITY_DEAL_ID = "deal_id";
	/** 网站 */
	public static final String ALL_SITES = "a_s";
	/** 商家id */
	public static final String SHOP_ID = "shop_id";
	/** 请求页码Key */
	public static final String PAGE_NUM_KEY = "page_num";
	/**
	 * Several codes in this block repeat a value: 1 (PUSH_TO_DETAIL, FAVORITE_TO_LOGIN), 3
	 * (BANNER_TO_DETAIL, CMT_TO_LOGIN), 4 (TOPIC_TO_DETAIL, KUDO_TO_LOGIN) and 7
	 * (INTEGRAL_TO_LOGIN, ORDERS_TO_CREATE_ORDER). A comparison against one of them therefore also
	 * matches the other, and both cannot be separate case labels in one switch.
	 */
	public static final int PUSH_TO_DETAIL = 1;
	public static final int LAUNCH_TO_DETAIL = 2;
	public static final int BANNER_TO_DETAIL = 3;
	public static final int TOPIC_TO_DETAIL = 4;
	public static final int KUDO_TO_LOGIN = 4;
	public static final int CMT_TO_LOGIN = 3;
	public static final int FAVORITE_TO_LOGIN = 1;
	public static final int DETAIL_TO_CREATE_ORDER = 6;
	public static final int INTEGRAL_TO_LOGIN = 7;
	public static final int ORDERS_TO_CREATE_ORDER = 7;
	public static final int PAY_SUC_TO_DETAIL = 8;
	public static final int CREATE_ORDER_TO_PAY = 9;
	public static final int INTEGRAL_TO_ADD = 16;
	public static final int INTEGRAL_TO_DETAIL = 17;
	public static final int INTEGRAL_ADD_SUMMIT = 18;
	public static final int MY_TASK_LOGIN = 15;
	public static final int MY_COUPON_LOGIN = 19;
	public static final int BIND_TO_LOGIN = 21;
	public static final int INTEGRAL_TO_BIND = 23;
	public static final int ORDER_TO_BIND = 22;
	public static final int ORDER_TO_COUPON = 20;
	public static final int DEAL_WAB = 30;
	public static final int MORE_LOGIN_INVITE = 33;
	public static final int REGISTER_TO_CPS = 34;
	public static final int DETAIL_MESSAGE = 35;
	public static final int BANNER_TO_LOGIN = 36;
	public static final int MY_TO_MESSAGE = 37;
	public static final int MY_INTEGRAL_GIFT = 38;
	public static final int HOME_SIGN = 39;
	public static final int PHONE_TO_INVITATION = 40;
	public static final int PHONE_TO_CODE = 41;
	/**
	 * 1005 is also the value of PURCHASE_NOTE_VALUE.
	 */
	public static final int ADDRESS_TO_LOGIN = 1005;
	public static final int CODE_TO_PWD = 42;
	public static final int INVITATION_TO_PHONE = 43;
	public static final int WAP_PAY_REQUEST = 44;
	public static final int WAP_TO_LOGIN = 45;
	public static final int ORDERS_TO_DETAIL = 46;
	public static final int APP_TO_LOGIN = 47;
	public static final int SIGN_TO_LOGIN = 48;
	/** 登陆出错登陆 */
	public static final int LOGIN_ERROR = 49;
	/** 收藏 */
	public static final int FAVORITE_DEAL = 26;
	/**
	 * Distinct from FAVORITE_DEAL (26), so the two can be told apart.
	 */
	public static final int DEAL_FAVORITE = 27;
	/** 关注店铺 */
	public static final int ATTEND_SHOP = 28;
	/** 店铺收藏 */
	public static final int SHOP_ATTEND = 29;
	/** 我的订单 */
	public static final int MY_TO_ORDER = 25;
	/** 消息中心 */
	public static final int MESSAGE_CENTER = 24;
	/** 收藏出错 */
	public static final int WEB_FAVORITE_DEAL_FALSE = 32;
	/** 收藏成功 */
	public static final int WEB_FAVORITE_DEAL_TURE = 31;
	/** Exchange */
	public static final int EXCHANGE_TO_LOGIN = 13;
	/**
	 * Together with EXCHANGE_TO_LOGIN these take 12, 13 and 14, which do not repeat one another.
	 */
	public static final int LOTTERY_TO_LOGIN = 12;
	public static final int LOTTERY_LOGIN = 14;

	/** 购买意图 */
	public static final int GO_BUY = 1;
	/** 返利 */
	public static final int GO_CPS = 2;
	/**
	 * These login codes reuse numbers found elsewhere, for example LOGIN_TO_LOGIN 2 equals GO_CPS
	 * and LAUNCH_TO_DETAIL, and LOGIN_TO_LOTTERY 7 equals INTEGRAL_TO_LOGIN, so each must be read
	 * in its own context.
	 */
	public static final int REGISTER_TO_BUY = 11;
	public static final int LOGIN_TO_LOGIN = 2;
	public static final int LOGIN_TO_BUY = 9;
	public static final int LOGIN_TO_CPS = 6;
	public static final int LOGIN_TO_REGISTER = 5;
	public static final int LOGIN_TO_LOTTERY = 7;
	public static final int LOGIN_TO_FAVORITE = 10;
	public static final int LOGIN_TO_FIND_PWD = 8;
	public static final String APP_FIRST_IN = "first_in";
	/** 操作参数 */
	public static final String ORDER_PARAMS = "order_params";

	/** 重新获取订单状态 */
	public static final int ORDER_INTENT_RE = 1001;
	/** 反回重新获取订单页面 */
	public static final int ORDER_INTENT_OUT = 1002;

	/** 订单状态发生变化 */
	public static final int ORDER_STATUS_ALTER = 1;
	/** 订单删除状态 */
	public static final int ORDER_STATUS_DELETE = 2;
	/** 登录成功标志 */
	public static final int LOGIN_SUCCESS = 2;
	/** 注册成功标志 */
	public static final int REGISTER_SUCCESS = 1;
	/** 切换城市 action */
	public static final String INTENT_ACTION_CHANGE_CITY = "action_change_city_load";
	/** category 到 home 跳转标记 */
	public static final String CATEGORY_FRAGMENT_FLAG = "category_fragment_flag";
	/** category Id */
	public static final String CATEGORY_ID = "category_id";
	/** 创建订单内容 参数名称 */
	public static final String PARAM_PAY = "pay_type";
	/** 创建订单内容 参数名称 */
	public static final String PARAM_PRICE = "total_price";
	/** 创建订单内容 参数名称 */
	public static final String PARAM_CODE = "key_code";
	/** 创建订单内容 参数名称 */
	public static final String PARAM_TYPE = "param_type";
	/** 省流量模式 */
	public static final String NO_IMAGE_KEY = "no_image";

	/**
	 * 1001 and 1002 are also the values of ORDER_INTENT_RE and ORDER_INTENT_OUT.
	 */
	public static final int NO_IMAGE_OPEN = 1001;
	public static final int NO_IMAGE_CLOSE = 1002;

	/** 推送通知栏 */
	public static final String NOTIFICATION_KEY = "notification";
	/**
	 * 1003 is also the value of INTEGRAL_ORDER_SHOP, and 1004 that of SETTINGS_TO_LOGIN.
	 */
	public static final int NOTIFICATION_OPEN = 1003;
	public static final int NOTIFICATION_CLOSE = 1004;
	/** 购买须知 */
	public static final String PURCHASE_NOTE_KEY = "purchase_note";
	public static final String PURCHASE_NOTE_CONTENT = "purchase_note_content";

	/**
	 * Matches ADDRESS_TO_LOGIN (1005).
	 */
	public static final int PURCHASE_NOTE_VALUE = 1005;
	/** 确认订单 */
	public static final String FORWARD_ORDER_CONFIRM_KEY = "forward_order_confirm";
	/**
	 * Matches SELECT_CITY_RESULT (1000).
	 */
	public static final int FORWARD_ORDER_CONFIRM_VALUE = 1000;
	/** 选择城市返回 */
	public static final int SELECT_CITY_RESULT = 1000;
	/** 设置页 */
	public static final int SET_SETTINGS_RESULT = 1001;
	/**
	 * These four codes run from 1004 to 1008 without repeating one another.
	 */
	public static final int SETTINGS_TO_LOGIN = 1004;
	public static final int SETTINGS_TO_BIND = 1006;
	public static final int MY_TO_SETTINGS = 1007;
	public static final int SETTINGS_TO_LOGIN_FOR_BIND = 1008;
	/** 通知过来的intent */
	public static final String PUSH_FLAG_KEY = "push_flag";

	/** 限时抢 */
	public static final String LIMIT_BUY_DEAL_URL = "limit_buy";
    public static final String LIMIT_BUY_TAB = "limitBuyTab";
	/** 最新数据 */
	public static final String MORE_NEW = "more_new";

	/**
	 * share intent
	 * 
	 */
	public static final String SHARE_INTENT_CONTENT = "share_intent_content";
	public static final String SHARE_INTENT_URI = "share_intent_url";
	public static final String SHARE_INTENT_IMG_URL = "share_intent_img_url";
	public static final String SHARE_INTENT_WEIXIN_URL = "share_intent_weixin_url";
	public static final String SHARE_INTENT_TYPE = "share_intent_type";
	/** 消息中心内容 */
	public static final String MESSAGE_BEANS = "message_beans";

	/** from_exchang 页面 */
	public static final String FROM_EXCHANGE = "exchange";

	public static final String INTEGRAL_ORDER_ID = "integral_order_id";
	public static final String INTEGRAL_ORDER_LOTTERY = "integral_order_lottery";
	public static final String INTEGRAL_GIFT_TYPE = "integral_gift_type";
	/**
	 * Same number as NOTIFICATION_OPEN.
	 */
	public static final int INTEGRAL_ORDER_SHOP = 1003;
	/** 日期 */
	public static final String CURRENT_DATE = "current_date";
	/** 哪一天 */
	public static final String DAY_OF_YEAR = "day_of_year";
	/** 几天签到 */
	public static final String SIGN_TIME = "sign_time";
	/** 用户信息 */
	public static final String USER_NAME = "user_name";

	/** 签到积分 */
	public static final String SIGN_INTEGRAL = "sign_integral";

	/** 下载应用 */
	public static final String DOWNLOAD_APP = "download_app";
	/** 分享邀请码 */
	public static final String INVITE_CODE = "invite_code";
	/** 收藏用户电话 */
	public static final String FAVORITE_USER_PHONE = "favorite_user_phone";
	/** 登录标志 */
	public static final String LOGIN_FLAG = "login_flag";
	/** 手机号码 */
	public static final String PHONE_NUMBER = "phone";
	/** 绑定新手机的标志 */
	public static final String BIND_NEW_PHONE_KEY = "bind_phone";
	/** 地址 */
	public static final String ADDRESS_KEY = "address";

	/** 订单跳转到用户中心 */
	public static final String ORDER_TO_USER_CENTER = "order_to_user_center";
	/** 支付成功跳转到订单 */
	public static final String PAY_SUC_TO_ORDER = "pay_suc_to_order";
	/** 太远 */
	public static final String TOO_AWAY = "too_away";
	/** 请求加载的图片高宽 */
	public static final String LOAD_IMG_WIDTH = "load_img_width";
	public static final String LOAD_IMG_HEIGHT = "load_img_height";
	/** 当前纬度 */
	public static final String LAT_KEY_CURRENT = "latitude_current";
	/** 当前经度 */
	public static final String LNG_KEY_CURRENT = "longitude_current";

	/** 引导页 */
	public static final String APP_GUIDE = "app_guide";
	/** 老用户 */
	public static final String APP_OLD_USER = "o_u";
	/** 大图 */
	public static final String APP_LAUNCH_BANNER_PIC_KEY = "big_banner_data_key";
	/** 当前城市key */
	public static final String CITY_ID_KEY = "city_id";
	/**
	 * from：deal_src
	 */
	public static final String DEAL_SRC = "deal_src";
	public static final String DEAL_SRC_ID = "deal_src_id";

	/** 数据库名称 */
	public static final String APP_DATEBASE_NAME = "tuan800_daquan.db";
	/** 当前选择筛选weeks */
	public static final String FILTER_OPTION_DAY = "filter_option_day";

	/**
	 * Unlike the codes in the outer class, these values are all distinct and run in unbroken order
	 * from -1 to 10.
	 */
	public static class DealSrc {
		/**
		 * The only negative code, so it lies outside the 0 to 10 range used by the other sources.
		 */
		public static final int SRC_DEFAULT = -1;
		public static final int SRC_WHOLE_CITY = 0;
		public static final int SRC_LIMIT_BUY = 1;
		public static final int SRC_NEARBY = 2;
		public static final int SRC_SEARCH = 3;
		public static final int SRC_BANNER = 4;
		public static final int SRC_TOPIC = 5;
		public static final int SRC_TODAY_DEAL = 6;
		public static final int SRC_DEAL_SITE = 7;
		public static final int SRC_HOT_TOP = 8;
		public static final int SRC_PUSH = 9;
		public static final int SRC_MAP = 10;
	}
}

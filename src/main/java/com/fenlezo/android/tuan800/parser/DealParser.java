/*
 * Turns deal JSON from the server into Deal beans and page wrappers. The String entry points parse
 * the outer object and read paging counters. They then pass the "deals" array to
 * parserDeal(JSONArray), which fills each Deal through parser(Deal, JSONObject); FavoriteParser
 * also uses parser. The static dealCount is the only state shared between calls. Most failures are
 * logged and turned into a null result rather than thrown.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Daigou;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealParser {

    /** parserDeal(String) 读到的团购总数 */
    public static int dealCount;

    /**
     * Delegates to parserDeal(String), so it updates dealCount as well.
     */
    public static List<Deal> parse(String json) {
        return parserDeal(json);
    }

    /**
     * Reads the older response shape, with "total" and "hasNext" at top level. Here count is a
     * number of items, whereas getDealsWraper stores a page count in the same field. Any
     * exception, including runtime ones that parserDeal lets through, gives null.
     */
    public static BeanWraper<Deal> getOldDealsWraper(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        BeanWraper<Deal> wraper = null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            wraper = new BeanWraper<Deal>();
            wraper.count = obj.optInt("total");
            wraper.hasNext = obj.optBoolean("hasNext");
            // A missing "deals" array leaves currentBeans null, not empty.
            wraper.currentBeans = parserDeal(obj.optJSONArray("deals"));
        } catch (Exception e) {
            LogUtil.e(e);
            wraper = null;
        }
        return wraper;
    }

    /**
     * Reads the newer shape, in which paging lives under "_metadata". If that object is absent,
     * count and hasNext are not assigned here.
     */
    public static BeanWraper<Deal> getDealsWraper(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        BeanWraper<Deal> wraper = null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            wraper = new BeanWraper<Deal>();
            JSONObject metaObj = obj.optJSONObject("_metadata");
            if (metaObj != null) {
                // This is the number of pages, not the number of deals.
                wraper.count = metaObj.optInt("totalPages");
                // getJSONObject throws when "_metadata" has no "links" object. The catch then
                // discards the whole wrapper, deals included.
                wraper.hasNext = metaObj.getJSONObject("links").has("next");
            }
            wraper.currentBeans = parserDeal(obj.optJSONArray("deals"));
            
            // "tagdata" becomes a map from tag id to deal count, and "shop" becomes a summary of
            // the shop.
            if (obj.has("tagdata")) {
                wraper.tempMapData = parseTagMapData(obj.optJSONArray("tagdata"));
            }
            if (obj.has("shop")) {
                wraper.shop = parseShopInfo(obj.optJSONObject("shop"));
            }
        } catch (Exception e) {
            LogUtil.e(e);
            wraper = null;
        }
        return wraper;
    }

    /**
     * dealsCount is kept as a string. A price that is missing or not numeric falls back to 0.
     */
    private static Shop parseShopInfo(JSONObject jsonObject) {
        Shop shop = new Shop();
        shop.setDealsCount(jsonObject.optString("dealsCount"));
        shop.setMinPrice(jsonObject.optDouble("minPrice", 0));
        shop.setMaxPrice(jsonObject.optDouble("maxPrice", 0));
        return shop;
    }

    /**
     * Returns null when the text is empty or is not a JSON object, and also when "deals" is
     * missing. dealCount is set before the deals are parsed, so it is updated even if the array is
     * absent.
     */
    public static List<Deal> parserDeal(String json) {
        List<Deal> value = null;
        if (!StringUtil.isEmpty(json)) {
            JSONObject obj;
            try {
                obj = new JSONObject(json);
                dealCount = obj.optInt("total");
                value = parserDeal(obj.optJSONArray("deals"));
            } catch (Exception e) {
                LogUtil.e(e);
            }
           
        }

        return value;
    }
    /**
     * Builds a map from each element's "id" to its "dealsCount". A repeated id keeps the later
     * count. An element that is not an object makes optJSONObject return null, and the
     * NullPointerException stops the loop. For example,
     * [{"id":3,"dealsCount":12},"x",{"id":4,"dealsCount":1}] gives {3=12}.
     */
    private static Map<Integer, Integer> parseTagMapData(JSONArray jsonArray) {
        if (jsonArray != null) {
            Map<Integer, Integer> value = new HashMap<Integer, Integer>();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    value.put(obj.optInt("id"), obj.optInt("dealsCount"));
                } catch (Exception e) {
                    LogUtil.e(e);
                    break;
                }
            }
            return value;
        }
        return null;
    }

    /**
     * A JSON error stops at the failing deal, and the deals parsed before it are returned.
     * Other runtime exceptions reach the caller. A null array gives null, not an empty list.
     */
    public static List<Deal> parserDeal(JSONArray jsonArray) {
        List<Deal> dealList = null;
        if (jsonArray == null) {
            return null;
        }
        dealList = new ArrayList<Deal>();
        JSONObject obj;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Deal deal = new Deal();
                // A non-object element throws JSONException here, and that ends the list at this
                // index.
                obj = jsonArray.getJSONObject(i);
                parser(deal, obj);
                dealList.add(deal);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        } catch (ParseException e) {
            LogUtil.e(e);
        }

        return dealList;
    }

    /**
     * The single-deal response nests the deal under "deal". If that key is missing, or any other
     * exception occurs, the result is null.
     */
    public static Deal parseDeal(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }

        Deal deal = null;
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject dealObj = obj.getJSONObject("deal");
            deal = new Deal();

            parser(deal, dealObj);

        } catch (Exception e) {
            e.printStackTrace();
            deal = null;
        }

        return deal;
    }

    /**
     * When countLimit, price or productId is missing or not numeric, it becomes -1. A missing tips
     * value becomes an empty string.
     */
    public static Daigou parseDaigou(JSONObject payObj)
        throws JSONException {
        Daigou daigou = null;
        if (payObj == null) {
            return null;
        }
        daigou = new Daigou();
        daigou.tips = payObj.optString("tips");
        daigou.limit = payObj.optInt("countLimit", -1);
        daigou.price = payObj.optInt("price", -1);
        daigou.productId = payObj.optInt("productId", -1);
        return daigou;
    }

    /**
     * Expects the text of a JSON array, such as the raw "suits" string that parser stores in
     * mSuitInfo. The result is never null. Text that is not a valid array gives an empty list, and
     * a failure partway through keeps the suits read before it.
     */
    public static List<Daigou.Suit> parseSuit(String sudis) {
        List<Daigou.Suit> suits = new ArrayList<Daigou.Suit>();
        try {
            JSONArray objArray = new JSONArray(sudis);
            for (int i = 0, l = objArray.length(); i < l; i++) {
                JSONObject sudiObject = objArray.getJSONObject(i);
                Daigou.Suit suit = new Daigou.Suit();
                suit.name = sudiObject.optString("name");
                suit.price = sudiObject.optInt("price", -1);
                suit.suitId = sudiObject.optString("mis_suit_id");
                suits.add(suit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suits;
    }

    /**
     * Missing keys take the defaults of the opt methods: 0 for ints, an empty string for strings,
     * false for booleans and NaN for doubles without a fallback. So a deal with no "price" gets
     * mPrice NaN, while mLimitCount becomes -1, mRemainCount 0 and mScoreRating -1.
     */
    public static void parser(Deal deal, JSONObject obj)
        throws ParseException, JSONException {
        deal.mId = obj.optInt("id");
        deal.mCategoryId = obj.optInt("tagId");
        deal.mSmallImgUrl = obj.optString("imgSmall");
        deal.mNormalImgUrl = obj.optString("imgNormal");
        deal.mBigImgUrl = obj.optString("imgBig");
        deal.mExpireDate = obj.optString("expireDate");
        // Dates must match "yyyy-MM-dd HH:mm:ss". Another format leaves the date null.
        if (obj.has("saleEndTime")) {
            deal.mSaleEndTime = DateUtils.parseDate(
                obj.optString("saleEndTime"), "yyyy-MM-dd HH:mm:ss");
        }
        if (obj.has("closeTime")) {
            deal.mCloseTime = DateUtils.parseDate(
                obj.optString("closeTime"), "yyyy-MM-dd HH:mm:ss");
        }
        deal.mWapUrl = obj.optString("wapUrl");
        deal.mSoldCount = obj.optInt("salesVolume");
        deal.mLimitCount = obj.optInt("limitSalesVolume", -1);
        deal.mRemainCount = obj.optInt("remainSalesVolume", 0);
        deal.mLimitHuiCount = obj.optInt("limitCount");
        deal.mOrigPrice = obj.optDouble("listPrice");
        deal.mDealUrl = obj.optString("dealUrl");

        deal.mPrice = obj.optDouble("price");
        deal.mDiscount = obj.optString("discount");
        deal.mIsSoldOUt = obj.optBoolean("soldOut");
        deal.mDescribe = obj.optString("title");
        deal.mNotice = obj.optString("notice").replaceAll("<br/>", "\n");
        deal.mShangquanName = obj.optString("shangquanName");
        deal.mScoreRating = obj.optDouble("scoreRating", -1);

        deal.mShopCount = obj.optInt("shopsCount");

        deal.mSuitInfo = obj.optString("suits");
        deal.mShareUrl = obj.optString("shareUrl");
        deal.mWarning = obj.optString("warning");
        deal.mCanBuy = obj.optInt("canBuy");
        deal.mSelectedType = obj.optInt("selectedType");
        // Any non-zero hasSuits counts as true, and a missing key counts as false.
        deal.mHasSuit = obj.optInt("hasSuits", 0) != 0;
        deal.mPayType = obj.optString("payType");
        deal.mLatitude = obj.optDouble("shopLatitude");
        deal.mLongitude = obj.optDouble("shopLongitude");
        // A missing "appointment" counts as true. A value that is present but not boolean-like
        // becomes false through optBoolean.
        if (obj.has("appointment")) {
            deal.mAppointment = obj.optBoolean("appointment");
        } else {
            deal.mAppointment = true;
        }
        deal.mSiteName = obj.optString("siteName");
        deal.mBeginTime = obj.optString("beginTime");
        String value = obj.optString("todayDeal");
        // optString turns the number 1 into "1", so both 1 and "1" mark a deal for today.
        deal.mIsTodayDeal = "1".equals(value);
        deal.mSupportCoupons = obj.optBoolean("supportCoupons");

        deal.mDetailUrl = obj.optString("url");
        deal.mOrderUrl = obj.optString("orderUrl");
        // mSite is set only when "site" is a JSON object.
        if (obj.optJSONObject("site") != null) {
            JSONObject siteObject = obj.optJSONObject("site");
            Site site = new Site();
            site.mId = siteObject.optString("id");
            site.mLogoUrl = siteObject.optString("logoUrl");
            site.mSiteUrl = siteObject.optString("siteUrl");
            site.mName = siteObject.optString("name");
            site.mScore = siteObject.optInt("rating");

            deal.mSite = site;
        }
        if (obj.has("payInfo")) {
            // getJSONObject throws if "payInfo" exists but is not an object. That aborts this
            // deal, and inside parserDeal(JSONArray) it ends the list.
            deal.mDaigou = parseDaigou(obj.getJSONObject("payInfo"));
        }

        if (obj.has("shop")) {
            deal.mShop = ShopParser.parseShopObj(obj.optJSONObject("shop"));
        }

        if (obj.has("refundDesc")) {
            // This throws the same way if "refundDesc" is not an array. For example, ["a","b"]
            // becomes "a,b", and an empty array becomes "".
            JSONArray jsArray = obj.getJSONArray("refundDesc");

            // comma-separated list of refund descriptions
            String desc = "";
            for (int i = 0; jsArray != null && i < jsArray.length(); i++) {
                if (i != 0) {
                    desc = desc + ",";
                }
                desc = desc + jsArray.get(i);

            }
            deal.mRefundDesc = desc;
        }
        deal.mShopId = obj.optString("shopId");
        deal.mShopName = obj.optString("shopName");
        if (obj.has("payDesc")) {
            // If "payDesc" is not an object, the key loop is skipped and mPayDesc becomes an empty
            // map. Each value is copied as a string.
            JSONObject ob = obj.optJSONObject("payDesc");
            Iterator<String> it = null;
            if (ob != null) {
                it = ob.keys();
            }
            Map<String, String> payDescs = new HashMap<String, String>();
            while (it != null && it.hasNext()) {
                String key = it.next();
                payDescs.put(key, ob.optString(key));
            }
            deal.mPayDesc = payDescs;

        }
        if (obj.has("otherSites")) {
            JSONArray jsonArray = obj.optJSONArray("otherSites");
            Site dealSite = null;
            // A non-array "otherSites" gives an empty list. An element that is not an object
            // throws JSONException from getJSONObject.
            deal.mDealSites = new ArrayList<Site>();
            int count = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < count; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                dealSite = new Site();
                dealSite.mId = jsonObject.optString("id");
                dealSite.mName = jsonObject.optString("name");
                dealSite.mDealId = jsonObject.optString("dealId");
                deal.mDealSites.add(dealSite);
            }
            
            
        }
    }
}

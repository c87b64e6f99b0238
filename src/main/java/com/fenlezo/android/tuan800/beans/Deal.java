/*
 * Holds one group-buy deal as a Serializable bean whose public fields are written and read
 * directly, with getters that hand back those fields as they are. Only getShopAddress picks
 * between fields: it falls back to mShangquanName when no Shop is attached. copyTo moves a fixed
 * subset of fields onto another Deal, and the target keeps its own values for everything outside
 * that subset.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class Deal implements Serializable {
    /**
     * Fixing the version number lets data serialized by one build be read by another while field
     * changes stay compatible; changing it makes previously stored deals fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3166225077376326722L;
    public int mId;
    public int mCategoryId;
    public String mDescribe;
    public String mNotice;
    public String mWarning;
    public String mSuitInfo;
    public String mDiscount;
    public String mShangquanName;
    public double mPrice;
    public double mOrigPrice;
    public String mExpireDate;
    public int mLimitCount;
    public int mLimitHuiCount;
    public int mRemainCount;
    public String mDealUrl;
    public String mShopId;
    public int mSoldCount;
    public String mShareUrl;
    public boolean mHasSuit;
    public String mSmallImgUrl;
    public String mNormalImgUrl;
    public String mBigImgUrl;
    /**
     * Date is mutable and getCloseTime returns this same instance, so a caller that calls setTime
     * on the result changes the deal's close time too.
     */
    public Date mCloseTime;
    public Date mSaleEndTime;
    public boolean mIsTodayDeal;
    public boolean mIsSoldOUt;
    public int mCommentsCount;
    /**
     * Serialization writes this list and each element, so every Site in it, like mDaigou, mSite
     * and mShop below, must itself be serializable or writing the deal throws
     * NotSerializableException.
     */
    public ArrayList<Site> mDealSites;
    public String mPayType;
    /**
     * Declared through the Map interface, so whether the deal can be serialized depends on the
     * concrete map assigned here; a HashMap, for example, works.
     */
    public Map<String, String> mPayDesc;
    public int mSelectedType;
    public boolean mSupportCoupons;
    public String mRefundDesc;
    public String mShopName;
    public int mShopCount;
    public boolean mAppointment;
    public double mScoreRating;
    public String mSiteName;
    public int mCanBuy;

    public final static int CAN_BUY = 1;
    public final static int GO_LOOK = 0;
    public String mWapUrl;

    public double mLatitude;
    public double mLongitude;
    //代购
    public Daigou mDaigou;
    public Site mSite;
    public Shop mShop;
    public String mOrderUrl;
    public String mBeginTime;
    public String mDetailUrl;

    public int getId() { return mId; }
    public int getCategoryId() { return mCategoryId; }
    public String getDescribe() { return mDescribe; }
    public String getWaring() { return mWarning; }
    public String getDiscount() { return mDiscount; }
    /**
     * Autoboxes the primitive, so the result is never null; a price that was never set reads as
     * 0.0 rather than as missing.
     */
    public Double getPrice() { return mPrice; }
    public boolean getHasSuit() { return mHasSuit; }
    public String getSmallImgUrl() { return mSmallImgUrl; }
    public String getBigImgUrl() { return mBigImgUrl; }
    public Date getCloseTime() { return mCloseTime; }
    public boolean isTodayDeal() { return mIsTodayDeal; }
    public boolean isSoldOut() { return mIsSoldOUt; }
    public String getPayType() { return mPayType; }
    public Map<String, String> getPayDesc() { return mPayDesc; }
    public int getSelectedType() { return mSelectedType; }
    public boolean isSupportCoupons() { return mSupportCoupons; }
    public String getShopName() { return mShopName; }
    public int getShopCount() { return mShopCount; }
    public boolean isAppointment() { return mAppointment; }
    public double getScoreRating() { return mScoreRating; }
    public Daigou getDaigou() { return mDaigou; }
    public Site getSite() { return mSite; }
    public Shop getShop() { return mShop; }
    /** 套餐页：团购的 wap 页面 */
    public String getSuitUrl() { return mWapUrl; }
    /** 单店团购的地址，没有店铺信息时为商圈名 */
    public String getShopAddress() { return mShop == null ? mShangquanName : mShop.getAddress(); }


    /**
     * Copies the listed fields onto `deal` and returns it. A null `deal` returns this unchanged
     * rather than a new copy.
     */
    public Deal copyTo(Deal deal) {
        if (deal == null) {
            return this;
        }
        // Assignment shares references. The Date, Map, Daigou, Site and Shop objects end up shared
        // by both deals, so mutating one affects the other.
        deal.mId = mId;
        deal.mDescribe = mDescribe;
        deal.mPrice = mPrice;
        deal.mOrigPrice = mOrigPrice;
        deal.mDiscount = mDiscount;
        deal.mNormalImgUrl = mNormalImgUrl;
        deal.mScoreRating = mScoreRating;
        deal.mCloseTime = mCloseTime;
        deal.mExpireDate = mExpireDate;
        deal.mSoldCount = mSoldCount;
        deal.mAppointment = mAppointment;
        deal.mIsTodayDeal = mIsTodayDeal;
        deal.mCanBuy = mCanBuy;
        deal.mIsSoldOUt = mIsSoldOUt;
        deal.mShopCount = mShopCount;
        deal.mLimitCount = mLimitCount;
        deal.mCategoryId = mCategoryId;
        deal.mNotice = mNotice;
        deal.mWarning = mWarning;
        deal.mShangquanName = mShangquanName;
        deal.mCommentsCount = mCommentsCount;
        deal.mDealUrl = mDealUrl;
        deal.mWapUrl = mWapUrl;
        deal.mShareUrl = mShareUrl;
        deal.mSuitInfo = mSuitInfo;
        deal.mRefundDesc = mRefundDesc;
        deal.mHasSuit = mHasSuit;
        deal.mSmallImgUrl = mSmallImgUrl;
        deal.mNormalImgUrl = mNormalImgUrl;
        deal.mBigImgUrl = mBigImgUrl;
        deal.mSelectedType = mSelectedType;
        deal.mSupportCoupons = mSupportCoupons;
        // Fields not assigned here keep the target's own values. These include mLimitHuiCount,
        // mRemainCount, mShopId, mDealSites, mSaleEndTime, mShopName, mSiteName, mLatitude and
        // mLongitude.
        deal.mPayType = mPayType;
        deal.mPayDesc = mPayDesc;

        deal.mDaigou = mDaigou;
        deal.mSite = mSite;
        deal.mShop = mShop;
        deal.mOrderUrl = mOrderUrl;
        // Returning the target allows x = src.copyTo(x); if x was null it now points at src
        // itself, so later edits through x change the source deal.
        return deal;
    }
}

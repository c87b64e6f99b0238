/*
 * Holds one shop's listing data as a serializable bean, mostly through plain getter and setter
 * pairs whose fields stay at Java defaults (null, 0, false) until set. A few accessors derive
 * values instead of returning fields. getGroupDeals wraps the single stored deal in a new list,
 * and getTel and getPhone pick the first phone number. isFavorite reports the same flag as
 * getAttend, and haveNewDeal cuts the update time to its date part before asking
 * CommonUtils.isToday. No call order is required.
 */
package com.fenlezo.android.tuan800.beans;

import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店铺对象
 *
 */
public class Shop implements Serializable {

	/**
	 * Fixed so that serialized shops stay readable while the field layout is unchanged; Site
	 * declares the same value.
	 */
	private static final long serialVersionUID = -3166225077376326722L;
	private String mId;
    private String mName;
    private String mAddress;
    private int mRating;
    private String mBrandName;
    private int mTagId;
    private String mTagName;
    private double mMaxPrice;
    private double mMinPrice;
    private String mDistance;
    private int mDealId;
    private String mDealsCount;
    private String mNormalImgUrl;
    private String mSmallImgUrl;
    private String mBigImgUrl;
    /**
     * May be null or empty; getTel and getPhone handle both cases by returning null.
     */
    private List<String> mTels;
    /**
     * Boxed so that an unknown position can stay null; unboxing without a check will throw.
     */
    private Double mLatitude;
    private Double mLongitude;
    /**
     * Only one deal is kept per shop; getGroupDeals exposes it as a list of zero or one element.
     */
    private Deal mGroupDeal;
    /**
     * Read only by haveNewDeal, which uses just the part before a "T" or the first 10 characters.
     */
    private String mUpdateTime;
    /**
     * Read by both getAttend and isFavorite, so the two always agree.
     */
    private boolean isAttend;

    public Shop() {
    }

    public Shop(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int mRating) {
        this.mRating = mRating;
    }

    public int getTagId() {
        return mTagId;
    }

    public void setTagId(int mTagId) {
        this.mTagId = mTagId;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public boolean getAttend() {
        return isAttend;
    }

    public void setAttend(boolean attend) {
        isAttend = attend;
    }

    public List<String> getTels() {
        return mTels;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getTels and
     * getTel.
     */
    public void setTels(List<String> mTels) {
        this.mTels = mTels;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getDealsCount() {
        return mDealsCount;
    }

    public void setDealsCount(String mDealsCount) {
        this.mDealsCount = mDealsCount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String mBrandName) {
        this.mBrandName = mBrandName;
    }

    public double getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(double mMaxPrice) {
        this.mMaxPrice = mMaxPrice;
    }

    public double getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(double mMinPrice) {
        this.mMinPrice = mMinPrice;
    }

    public String getNormalImgUrl() {
        return mNormalImgUrl;
    }

    public void setNormalImgUrl(String mNormalImgUrl) {
        this.mNormalImgUrl = mNormalImgUrl;
    }

    public String getSmallImgUrl() {
        return mSmallImgUrl;
    }

    public void setSmallImgUrl(String mSmallImgUrl) {
        this.mSmallImgUrl = mSmallImgUrl;
    }

    public String getBigImgUrl() {
        return mBigImgUrl;
    }

    public void setBigImgUrl(String mBigImgUrl) {
        this.mBigImgUrl = mBigImgUrl;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String mDistance) {
        this.mDistance = mDistance;
    }

    public Deal getGroupDeal() {
        return mGroupDeal;
    }

    public void setGroupDeal(Deal mGroupDeal) {
        this.mGroupDeal = mGroupDeal;
    }

    /** 商户的团购，只有 mGroupDeal 一个 */
    public List<Deal> getGroupDeals() {
        // A new list on every call, so adding to or clearing it never changes this shop.
        List<Deal> deals = new ArrayList<Deal>();
        if (mGroupDeal != null) {
            deals.add(mGroupDeal);
        }
        return deals;
    }

    /** 第一个电话，没有时为 null */
    public String getTel() {
        // With tels ["a", "b"] this returns "a"; with null or an empty list it returns null
        // instead of throwing.
        return mTels == null || mTels.isEmpty() ? null : mTels.get(0);
    }

    /**
     * Same result as getTel.
     */
    public String getPhone() {
        return getTel();
    }

    public boolean isFavorite() {
        return isAttend;
    }

    public int getDealId() {
        return mDealId;
    }

    public void setDealId(int mDealId) {
        this.mDealId = mDealId;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    /**
     * True only when the update time's date part is today; a null or empty update time returns
     * false without calling isToday.
     */
    public boolean haveNewDeal(){
        boolean flag = false;
        if(!StringUtils.isEmpty(mUpdateTime)){
            // Stays empty when there is no "T" after index 0 and the value is under 10 characters,
            // such as a 5-character value; isToday then receives an empty string.
            String updateTime = "";
            // A "T" at index 0 does not count and falls through to the length rule. With a "T" at
            // index 10, the 10 characters before it are kept.
            if(mUpdateTime.indexOf("T") > 0){
                updateTime = mUpdateTime.substring(0,mUpdateTime.indexOf("T"));
            }else if(mUpdateTime.length() >= 10){
                // A 16-character value with no "T" keeps only its first 10 characters.
                updateTime = mUpdateTime.substring(0,10);
            }
            // The result depends entirely on how isToday reads the trimmed string.
            flag = CommonUtils.isToday(updateTime);
        }
        return flag;
    }
}

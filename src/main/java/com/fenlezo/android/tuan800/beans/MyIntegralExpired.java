/*
 * Bean for one entry in the expiring-points query, held in MyIntegral's list: description, begin,
 * end and expire times, score, income and type, each stored and returned unchanged.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 我的积分查询过期积分实体类
 */
public class MyIntegralExpired {
    private String mDescription;
    /**
     * All three times are held as strings, so the caller must parse them before comparing.
     */
    private String mBeginTime;
    private String mEndTime;
    private String mExpireTime;
    private int mScore;
    /**
     * Income is a separate int from score; nothing here derives one from the other.
     */
    private int mIncome;
    /**
     * The type is a raw int; no constants here define its values.
     */
    private int mType;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String beginTime) {
        this.mBeginTime = beginTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(String expireTime) {
        this.mExpireTime = expireTime;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    public int getIncome() {
        return mIncome;
    }

    public void setIncome(int income) {
        this.mIncome = income;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}

/*
 * Getter/setter bean for one points-spending record: id, user id, description, creation time, rule
 * id, score and expiry time, each stored and returned unchanged.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 积分支出记录
 */
public class IntegralPayout {
    /**
     * The record id is an int, while the user id is a String.
     */
    private int mId;
    private String mUserId;
    private String mDescription;
    /**
     * Times are kept as strings; this class does no parsing or formatting.
     */
    private String mCreateAt;
    private int mRuleId;
    /**
     * The score is a plain int with no sign or range check.
     */
    private int mScore;

    private String mExpireTime;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getCreateAt() {
        return mCreateAt;
    }

    public void setCreateAt(String createtAt) {
        this.mCreateAt = createtAt;
    }

    public int getRuleId() {
        return mRuleId;
    }

    public void setRuleId(int ruleId) {
        this.mRuleId = ruleId;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getExpireTime() {
        return mExpireTime;
    }

    public void setExpireTime(String expireTime) {
        this.mExpireTime = expireTime;
    }
}

/*
 * Bean for one promoted action entry: id, title, status, timestamps, a tag value, an optional
 * HotTopic, an image URL and a sign-in validity window. setShotTag turns a text tag into one of
 * the TO_ constants, which getShotTag reads back. The remaining accessors store or return their
 * field unchanged.
 */
package com.fenlezo.android.tuan800.beans;

public class HotAction {
    /**
     * Holds a TO_ constant, or 0 while no known tag has been set.
     */
    private int mShotTag;
    private int mStatus;
    private String mId;
    private String mTitle;
    private String mCreateTime;
    private String mUpdatedTime;
    /**
     * The raw tag value is kept alongside the code; setShotTag neither reads nor writes it.
     */
    private String mTagValue;
    private HotTopic mTopic;
    private String mImageUlr;

    private String mEffectiveTime;//签到生效时间
    private String mExpirationTime; //签到失效时间

    /**
     * These codes differ from Advertisement's TYPE_ values for the same labels. For example,
     * "deal" is 2 here but 3 there, so the two sets cannot be swapped.
     */
    public final static int TO_WAP = 1;
    public final static int TO_DEAL_DETAIL = 2;
    public final static int TO_TOPIC_DETAIL = 3;
    public final static int TO_SIGN = 4;
    public final static int TO_LIMIT_BUY = 5;
    public final static int TO_DO_TASK = 6;

    public int getShotTag() {
        return mShotTag;
    }

    /**
     * Matches ignore case; for example, "Sign-In" gives TO_SIGN (4). An unknown or null tag leaves
     * mShotTag unchanged. There is no mapping for "invite-friend" or "search".
     */
    public void setShotTag(String tag) {
        if ("url".equalsIgnoreCase(tag)) {
            mShotTag = TO_WAP;
        } else if ("deal".equalsIgnoreCase(tag)) {
            mShotTag = TO_DEAL_DETAIL;
        } else if ("topic".equalsIgnoreCase(tag)) {
            mShotTag = TO_TOPIC_DETAIL;
        } else if ("sign-in".equalsIgnoreCase(tag)) {
            mShotTag = TO_SIGN;
        } else if ("limited-time".equalsIgnoreCase(tag)) {
            mShotTag = TO_LIMIT_BUY;
        } else if ("do-task".equalsIgnoreCase(tag)) {
            mShotTag = TO_DO_TASK;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public String getUpdatedTime() {
        return mUpdatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.mUpdatedTime = updatedTime;
    }

    public String getTagValue() {
        return mTagValue;
    }

    public void setTagValue(String tagValue) {
        this.mTagValue = tagValue;
    }

    public HotTopic getTopic() {
        return mTopic;
    }

    public void setTopic(HotTopic topic) {
        this.mTopic = topic;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUlr = imageUrl;
    }

    public String getImageUrl() {
        return mImageUlr;
    }

    public String getEffectiveTime() {
        return mEffectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.mEffectiveTime = effectiveTime;
    }

    public String getExpirationTime() {
        return mExpirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.mExpirationTime = expirationTime;
    }
}

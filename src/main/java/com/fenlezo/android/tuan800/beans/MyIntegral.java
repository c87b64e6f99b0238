/*
 * Summary bean for a user's points: type, count, score, an expiring score with its time, and a
 * list of MyIntegralExpired entries. Each accessor stores or returns its field unchanged.
 */
package com.fenlezo.android.tuan800.beans;

import java.util.List;

/**
 * 我的积分
 */
public class MyIntegral {
    private int mType;
    private int mCount;
    private int mScore;
    /**
     * The expiry time is text and is paired with mExpiringScore; nothing here checks that one is
     * set when the other is.
     */
    private String mExpiringTime;
    private int mExpiringScore;
    /**
     * The given list is stored by reference; it stays null until setMyIntegralExpireds is called.
     */
    private List<MyIntegralExpired> mMyIntegralExpireds;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    public String getExpiringTime() {
        return mExpiringTime;
    }

    public void setExpiringTime(String expiringTime) {
        this.mExpiringTime = expiringTime;
    }

    public int getExpiringScore() {
        return mExpiringScore;
    }

    public void setExpiringScore(int expiringScore) {
        this.mExpiringScore = expiringScore;
    }

    public List<MyIntegralExpired> getMyIntegralExpireds() {
        return mMyIntegralExpireds;
    }

    public void setMyIntegralExpireds(List<MyIntegralExpired> myIntegralExpireds) {
        this.mMyIntegralExpireds = myIntegralExpireds;
    }
}

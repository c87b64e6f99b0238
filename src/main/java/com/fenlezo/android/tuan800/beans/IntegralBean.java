/*
 * Serializable base bean for a points item: id, name, rule text, four image URLs for list and
 * detail views in big and small sizes, and a point count. IntegralExchange extends it, so both
 * share these fields and accessors.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

public class IntegralBean implements Serializable{
    private static final long serialVersionUID = -3166225077376326722L;
    private String id;
    private String name;
    private String rule;
    /**
     * The image accessor names drop the m prefix; for example, setListBigImg writes mListBigImg.
     * Each of the four images has its own getter and setter, and none falls back to another.
     */
    private String mListBigImg;
    private String mDetailBigImg;
    private String mDetailSmallImg;
    private String mListSmallImg;
    private int mPointCount;//积分数量

    public int getPointCount() {
        return mPointCount;
    }
    public void setPointCount(int pointCount) {
        this.mPointCount = pointCount;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getRule() {
        return rule;
    }
    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getListBigImg() {
        return mListBigImg;
    }

    public void setListBigImg(String listBigImg) {
        this.mListBigImg = listBigImg;
    }

    public String getDetailBigImg() {
        return mDetailBigImg;
    }

    public void setDetailBigImg(String detailBigImg) {
        this.mDetailBigImg = detailBigImg;
    }

    public String getDetailSmallImg() {
        return mDetailSmallImg;
    }

    public void setDetailSmallImg(String detailSmallImg) {
        this.mDetailSmallImg = detailSmallImg;
    }

    public String getListSmallImg() {
        return mListSmallImg;
    }

    public void setListSmallImg(String listSmallImg) {
        this.mListSmallImg = listSmallImg;
    }
}

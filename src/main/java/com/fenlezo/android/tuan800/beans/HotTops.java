/*
 * Serializable bean for one hot search entry: a resource id, an id, a name, an image and an order,
 * each stored and returned unchanged by its accessors.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 热门搜索
 */
public class HotTops implements Serializable {

    private static final long serialVersionUID = -3166225077376326722L;

    private int topsResId; //资源id
    private int topsId;
    private String topsName;
    private String topsImg;
    /**
     * The order is held as a String, so a caller that needs numeric ordering must parse it first.
     */
    private String order;

    public int getTopsResId() {
        return topsResId;
    }

    public void setTopsResId(int topsResId) {
        this.topsResId = topsResId;
    }

    public int getTopsId() {
        return topsId;
    }

    public void setTopsId(int topsId) {
        this.topsId = topsId;
    }

    public String getTopsName() {
        return topsName;
    }

    public void setTopsName(String topsName) {
        this.topsName = topsName;
    }

    public String getTopsImg() {
        return topsImg;
    }

    public void setTopsImg(String topsImg) {
        this.topsImg = topsImg;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}

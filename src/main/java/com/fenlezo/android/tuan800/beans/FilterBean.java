/*
 * Serializable set of search filter settings passed around as public fields: keyword, price range,
 * tags, area, location, distance and boolean flags.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

public class FilterBean implements Serializable{
    private static final long serialVersionUID = -3166225077376326722L;
    public String searchKey;
    /**
     * Prices are longs, and nothing here checks that minPrice is at most maxPrice.
     */
    public long maxPrice;
    public long minPrice;
    public String tagAttrIds;
    public int tagId;
    public int topTagId;
    public String distance;
    public String longitude;
    public String latitude;
    public int areaId;
    public String excludeTagIds;
    public boolean isOnlyCoupon;
    public boolean isOnlyBuy;
    public boolean isAppointment;
    public boolean isToday;
}

/*
 * Describes one group-buy site: its id, name, alias, a deal id, site and logo URLs, a score,
 * pinyin and whether the user marked it as a favorite. The int constants are known site ids.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

public class Site implements Serializable {

	private static final long serialVersionUID = -3166225077376326722L;

	/**
	 * These ids are ints while mId is a String, so comparing one against mId needs a conversion
	 * such as String.valueOf.
	 */
	public final static int LASHOU_SITE_ID = 1;
    public final static int MEITUAN_SITE_ID = 2;
    public final static int MANZUO_SITE_ID = 4;
    public final static int WOWO_SITE_ID = 12;
    public final static int DIANPING_SITE_ID = 70;
    public final static int NUOMI_SITE_ID = 246;
    public final static int DIDA_SITE_ID = 318;

    public String mId;
    public String mName;
    public String mAlias;
    public String mDealId;
    public String mSiteUrl;
    public String mLogoUrl;
    public int mScore;
    public String mPinyin;
    /** 是否用户的常用团购站 */
    public boolean mFavorite;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }
}

/*
 * Holds one almanac entry for the sign-in page: a keyword string and the Advertisement it opens.
 * Both are plain unchecked fields, so either can be null.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 签到页的黄历词条：关键词和点击后打开的广告
 */
public class AlmanacBean {

	private String keywords;
	private Advertisement advertisement;

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}
}

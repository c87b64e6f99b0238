/*
 * A serializable tab of the limited-time sale page. It holds two URLs, a display name, an
 * attribute string and a comma-separated list of category ids. No value is checked or parsed here.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 限时抢购的标签页
 */
public class LimitBuyTab implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * Kept as a second, separate address next to url; the two are set and read independently.
	 */
	private String newUrl;
	private String name;
	private String attribute;
	/** 分类 id，逗号分隔 */
	private String category;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}

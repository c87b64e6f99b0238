/*
 * A tag of the discount channel: name, tag id, URL name and description. The description can be
 * set but not read back.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 折扣频道的分类标签
 */
public class ZheCategory {

	public String name;
	private String tagId;
	private String urlName;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getUrlName() {
		return urlName;
	}

	public void setUrlName(String urlName) {
		this.urlName = urlName;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

/*
 * A serializable feature topic. It holds a title, two image URLs, a data string, a list of
 * HotTopicItem entries and an int type code. setType takes a text word and stores the matching
 * code, and a topic whose type was never set keeps -1.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 专题
 */
public class HotTopic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	/** 0 网页，1 专题，2 六图专题，3 团购；其他为 -1 */
	private int type = -1;
	private String imgUrl;
	private String itemImgUrl;
	/**
	 * Stored as one string; nothing here splits or interprets it, whatever the type is.
	 */
	private String data;
	private List<HotTopicItem> items;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	/**
	 * Matches the type word case-insensitively and stores its code. For example, "Topic" gives 1
	 * and "DEAL" gives 3. An unknown word, an empty string or null gives -1, because
	 * equalsIgnoreCase returns false for a null argument.
	 */
	public void setType(String type) {
		if ("url".equalsIgnoreCase(type)) {
			this.type = 0;
		} else if ("topic".equalsIgnoreCase(type)) {
			this.type = 1;
		} else if ("six".equalsIgnoreCase(type)) {
			this.type = 2;
		} else if ("deal".equalsIgnoreCase(type)) {
			this.type = 3;
		} else {
			// This resets the code to -1 even if an earlier call had set a valid one.
			this.type = -1;
		}
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getItemImgUrl() {
		return itemImgUrl;
	}

	public void setItemImgUrl(String itemImgUrl) {
		this.itemImgUrl = itemImgUrl;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<HotTopicItem> getItems() {
		return items;
	}

	public void setItems(List<HotTopicItem> items) {
		this.items = items;
	}

	/**
	 * 专题里的一项
	 */
	public static class HotTopicItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public String rule;
		public String type;
		public String itemTitle;
		public String title;
		public String content;
		public String pic1;
		public String pic2;
		public String dealId1;
		public String dealId2;
	}
}

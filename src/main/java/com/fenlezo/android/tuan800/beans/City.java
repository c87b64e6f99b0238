/*
 * A city as a serializable record with a string id, a display name and a pinyin spelling. id and
 * pinyin have only getters, so they are set through the public fields.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String pinyin;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}
}

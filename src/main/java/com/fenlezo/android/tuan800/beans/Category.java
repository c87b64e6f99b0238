/*
 * One deal category, serializable with a fixed serialVersionUID. parentId points at the id of
 * another category. CategoryFavorites looks categories up by id and compares them by id only,
 * never by name.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 团购分类
 */
public class Category implements Serializable {

	/**
	 * Keeping this at 1L lets serialized forms stay readable after the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public int parentId;
	public String name;
	public String alias;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

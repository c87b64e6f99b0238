/*
 * Describes a district that can nest, since subArea holds child Area objects and so can form a
 * tree of any depth. id and name have getters but no setters, so they can only be assigned through
 * the public fields.
 */
package com.fenlezo.android.tuan800.beans;

import java.util.List;

/**
 * 商圈/区域，可带下级区域
 */
public class Area {

	public int id;
	public String name;
	/**
	 * This is null until setSubArea runs, so a leaf district can come back as null rather than as
	 * an empty list.
	 */
	private List<Area> subArea;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Area> getSubArea() {
		return subArea;
	}

	public void setSubArea(List<Area> subArea) {
		this.subArea = subArea;
	}
}

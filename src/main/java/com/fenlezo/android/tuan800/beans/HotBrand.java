/*
 * A popular brand as a serializable record. getName returns brandName, and the id, image and
 * deal-id list are read straight from the public fields.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 热门品牌
 */
public class HotBrand implements Serializable {

	private static final long serialVersionUID = 1L;

	public int brandId;
	public String brandName;
	public String brandImg;
	/** 品牌下团购的 id，逗号分隔 */
	public String dealIds;

	/**
	 * This returns brandName under a generic getter name, so callers never touch the field itself.
	 */
	public String getName() {
		return brandName;
	}
}

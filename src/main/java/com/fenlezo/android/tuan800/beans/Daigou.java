/*
 * Serializable pay information for a deal: tips, a purchase limit, a price, a product id and a
 * list of suits. The limit and price use -1 as a sentinel value.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 团购的代购信息（payInfo）
 */
public class Daigou implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tips;
	/** 限购数量，-1 表示不限 */
	public int limit;
	/** 单价（分），-1 表示未给出 */
	public int price;
	public int productId;
	/**
	 * Each Suit has its own int price, kept apart from the top-level price.
	 */
	public List<Suit> suits;

	/**
	 * 套餐
	 */
	public static class Suit implements Serializable {

		private static final long serialVersionUID = 1L;

		public String suitId;
		public String name;
		public int price;
	}
}

/*
 * A serializable points lottery with id, name and cost, all held as strings. The class has only
 * getters, so the values must be assigned by something with field access.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 积分抽奖活动
 */
public class IntegralLottery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 每次抽奖所需积分 */
	private String points;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPoints() {
		return points;
	}
}

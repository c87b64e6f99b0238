/*
 * One scratch-card result with an id, a prize name and the raw status. isLottery turns the status
 * into a win flag.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 刮刮卡抽奖结果
 */
public class Lottery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 服务器返回的 status，1 为中奖 */
	private int lottery;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns true only when the status is exactly 1. For example, 0, 2 or -1 all count as no win.
	 */
	public boolean isLottery() {
		return lottery == 1;
	}

	public void setLottery(int lottery) {
		this.lottery = lottery;
	}
}

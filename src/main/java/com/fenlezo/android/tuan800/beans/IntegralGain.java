/*
 * One points-earning task: an id, title, description, a score and a key. Only the title and key
 * can be read back through getters.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 赚积分的任务
 */
public class IntegralGain {

	private int id;
	private String title;
	private String description;
	private int score;
	/**
	 * This is the only identifier besides id that has a getter, so it is what callers can read to
	 * tell tasks apart.
	 */
	private String key;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}

/*
 * The result of one sign-in: status, the score gained, the day count, and the current and next-day
 * scores. The class has only setters, so no method here reads the values back.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 签到结果
 */
public class Sign {

	private int status;
	private int score;
	private int day;
	private int current_score;
	private int tomorrow_score;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setCurrent_score(int current_score) {
		this.current_score = current_score;
	}

	public void setTomorrow_score(int tomorrow_score) {
		this.tomorrow_score = tomorrow_score;
	}
}

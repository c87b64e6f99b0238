/*
 * One feedback record made of an int id and three text fields: content, msg and createTime. The
 * time is kept as a string and never parsed.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 意见反馈及回复
 */
public class FeedBack {

	private int id;
	private String content;
	private String msg;
	private String createTime;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

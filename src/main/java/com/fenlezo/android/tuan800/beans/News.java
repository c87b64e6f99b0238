/*
 * One message-center message: id, type, read status, title, text, user id and creation time. The
 * time is a raw string.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 消息中心的消息
 */
public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The type can be set but not read back through any getter here.
	 */
	private int type;
	/** 0 未读 */
	private int status;
	private String title;
	private String text;
	/**
	 * A long, unlike the string id of the message itself.
	 */
	private long user_id;
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}

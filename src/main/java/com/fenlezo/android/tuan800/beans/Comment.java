/*
 * Serializable holder for one review: author name, publish time as text, body and numeric id.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 点评
 */
public class Comment implements Serializable{
	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = -3166225077376326722L;
	
	public String username;
	public String pubTime;
	public String content;
	public int id;
}

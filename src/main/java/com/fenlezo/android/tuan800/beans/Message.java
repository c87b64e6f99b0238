/*
 * Public-field bean for one message; unRead set to true means the message has not been read.
 */
package com.fenlezo.android.tuan800.beans;

public class Message {
	public String id;
	public String sender;// 发送者id
	public String title;
	public String content;
	public String sendTime;
	public boolean unRead;//是否已读，true：未读
	public int type;
}

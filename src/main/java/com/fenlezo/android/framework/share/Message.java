/*
 * Serializable holder of share content. QQSpace.share reads title, comment, url and imageUrl;
 * RenRenWeibo.share reads fromType, comment, url and imageUrl.
 */
package com.fenlezo.android.framework.share;

import java.io.Serializable;

public class Message implements Serializable {
	public int type;
	public String title;
	public String summary;
	public String comment;
	public String imageUrl;
	public String site;
	public String fromurl;
	public String fromType;
	public String url;
	public String playurl;
	public String format;
	public int nswb;
	public String filePath;
}

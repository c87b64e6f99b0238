/*
 * Holds one serializable advertisement entry: an id, a data string, a type code, a timeout, a
 * large and small image URL, a title and an optional list of HotTopic.HotTopicItem entries.
 * setType is the only method with logic: it turns a text label into one of the TYPE_ constants,
 * which getType reads back. Every other accessor stores or returns its field unchanged.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;
import java.util.List;

public class Advertisement implements Serializable{
	
	private static final long serialVersionUID = -3166225077376326722L;
	/**
	 * TYPE_ codes run from 1 to 9. The default int 0 matches none of them, so a getType result of
	 * 0 means no recognised label has been set yet.
	 */
	public static final int TYPE_URL = 1;
	public static final int TYPE_TOPIC = 2;
	public static final int TYPE_DEAL = 3;
	public static final int TYPE_SIX = 4;

	public static final int TYPE_LIMIT_BUY = 5;//限时购
	public static final int TYPE_TASK_INTEGRAL = 6;//任务得返利
	public static final int TYPE_SIGN = 7;//签到
	public static final int TYPE_INVITE_FRIEND = 8;//邀请朋友
	public static final int TYPE_SEARCH = 9;//搜索页

    private String id;
	private String data;
	private int type;
	private int timeOut;
	private String imgUrl;
    private String smallImgUrl;
	private String title;
	private List<HotTopic.HotTopicItem> topicItems;
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getType() {
		return type;
	}
	/**
	 * Maps the label to a code; for example, "Topic" gives TYPE_TOPIC (2). The first seven labels
	 * ignore case, but "invite-friend" and "search" match only in exact lower case. An unknown or
	 * null label leaves type as it was.
	 */
	public void setType(String type) {
		if("url".equalsIgnoreCase(type)){
			this.type=TYPE_URL;
		}else if("topic".equalsIgnoreCase(type)){
			this.type=TYPE_TOPIC;
		}else if("deal".equalsIgnoreCase(type)) {
		    this.type = TYPE_DEAL;
        } else if ("six".equalsIgnoreCase(type)) {
            this.type = TYPE_SIX;
        }else if ("sign-in".equalsIgnoreCase(type)) {
            this.type = TYPE_SIGN;
        }else if ("limited-time".equalsIgnoreCase(type)) {
            this.type = TYPE_LIMIT_BUY;
        }
        else if ("do-task".equalsIgnoreCase(type)) {
            this.type = TYPE_TASK_INTEGRAL;
        }
        else if ("invite-friend".equals(type)) {
		    this.type = TYPE_INVITE_FRIEND;
        } else if ("search".equals(type)) {
            this.type = TYPE_SEARCH;
        }
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
    public String getSmallImgUrl() {
        return smallImgUrl;
    }
    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<HotTopic.HotTopicItem> getTopicItems() {
		return topicItems;
	}
	public void setTopicItems(List<HotTopic.HotTopicItem> topicItems) {
		this.topicItems = topicItems;
	}

}

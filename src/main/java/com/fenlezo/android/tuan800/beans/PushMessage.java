/*
 * Carries one push notification: id, a numeric kind, title, message text, a data string, an image
 * URL, a date-time string and an optional list of HotTopic items. setType turns the kind name
 * received as text into one of the TYPE_ constants. getType hands that int back, so readers switch
 * on the constants rather than on the raw name. The other fields use plain accessors.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;
import java.util.List;

public class PushMessage implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	private String id;
    private int type;
    private String title;
    private String message;
    private String data;
    private String imgUrl;
    private String mDateTime;
    /**
     * Set only through setTopicItems, which stores the caller's list reference as given, so later
     * changes to that list show through getTopicItems.
     */
    private List<HotTopic.HotTopicItem> topicItems;

    /**
     * These are the codes getType returns. TYPE_INDEX is 0, the int field's default, so a message
     * whose type was never set reads as TYPE_INDEX.
     */
    public static final int TYPE_INDEX = 0;
    public static final int TYPE_DEAL = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_URL = 3;
    public static final int TYPE_SIX = 4;
    public static final int TYPE_SIGN = 5;
    public static final int TYPE_LIMIT_BUY = 6;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps a kind name to a code, e.g. "Deal" gives TYPE_DEAL (1) and "sign-in" gives TYPE_SIGN
     * (5). Every name but "topic" is matched ignoring case. A null or unmatched name leaves type
     * as it was.
     */
    public void setType(String sType) {
        if ("index".equalsIgnoreCase(sType)) {
            type = TYPE_INDEX;
        } else if ("deal".equalsIgnoreCase(sType)) {
            type = TYPE_DEAL;
        } else if ("topic".equals(sType)) {
            type = TYPE_TOPIC;
        } else if ("url".equalsIgnoreCase(sType)) {
            type = TYPE_URL;
        } else if ("six".equalsIgnoreCase(sType)) {
            type = TYPE_SIX;
        } else if ("sign-in".equalsIgnoreCase(sType)) {
            type = TYPE_SIGN;
        } else if ("limited-time".equalsIgnoreCase(sType)) {
            type = TYPE_LIMIT_BUY;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }

    public List<HotTopic.HotTopicItem> getTopicItems() {
        return topicItems;
    }

    public void setTopicItems(List<HotTopic.HotTopicItem> topicItems) {
        this.topicItems = topicItems;
    }

    @Override
    public String toString() {
        // Leaves out imgUrl, the date-time and the topic items.
        return "PushMessage{" +
                "id=" + id +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}

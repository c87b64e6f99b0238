/*
 * Holds one share's content. QQSpace sends title, comment, summary, imageUrl, url, site, fromurl
 * and nswb, while KaixinWeibo sends only comment and imageUrl.
 */
package com.fenlezo.android.framework.share;

import java.io.Serializable;

/**
 * 功能描述: 各个微博平台的图文信息集合
 */
public class Message implements Serializable {
    public String url;

    /**
     * 文字
     */
    public String comment;

    public int type;

    public String playurl;

    /**
     * 分享的图片
     */
    public String imageUrl;

    public String filePath;

    public String format;

    public String title;

    public String summary;

    public String site;

    public String fromurl;

    public int nswb;
}

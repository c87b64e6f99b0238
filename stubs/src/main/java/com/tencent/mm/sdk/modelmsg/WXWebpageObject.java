package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (share and pay, not served): a shared web page.
 */
public class WXWebpageObject {

	public String webpageUrl;
}

package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK (a sign-in service, not served): an error of the sign-in.
 */
public class WeiboException extends RuntimeException {
}

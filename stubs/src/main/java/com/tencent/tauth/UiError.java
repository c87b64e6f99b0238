package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in and share SDK (not served): an error reported to IUiListener.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}

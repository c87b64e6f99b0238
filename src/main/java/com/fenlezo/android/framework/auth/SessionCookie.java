/*
 * A plain holder for one cookie's name, value, domain and path. It does no parsing and no checks
 * of its own, and any field never set stays null.
 */
package com.fenlezo.android.framework.auth;

/**
 * 一条 Set-Cookie：名字、值（含其后的属性）、域和路径。
 */
public class SessionCookie {
	private String cookieName;
	private String cookieValue;
	private String domain;
	private String path;

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	public void setCookieValue(String cookieValue) {
		this.cookieValue = cookieValue;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

/*
 * A mutable bean for the signed-in user's data and flags. The getters and setters only store and
 * return values, with no checks and no derived fields. The booleans start false; the strings and
 * partner start null until set.
 */
package com.fenlezo.android.framework.base;

import com.fenlezo.android.framework.thirdpartner.ThirdPartner;

/**
 * 登录用户：id、登录名（手机号）、密码、手机号、access token 及各状态。
 */
public class BaseUser {
	private String id;
	private String name;
	private String password;
	private String phoneNumber;
	private String accessToken;
	/**
	 * active, login and autoLogin are independent flags. Nothing here keeps them consistent with
	 * each other or with accessToken, so callers must set each one themselves.
	 */
	private boolean active;
	private boolean login;
	private boolean autoLogin;
	private ThirdPartner partner;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public ThirdPartner getPartner() {
		return partner;
	}

	public void setPartner(ThirdPartner partner) {
		this.partner = partner;
	}
}

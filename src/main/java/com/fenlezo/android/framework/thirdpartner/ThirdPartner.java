/*
 * Holds a user's third-party login: partner type, access token, expiry and nickname. The type
 * starts at -1, which UserTable treats as no partner both when saving and when reading back.
 */
package com.fenlezo.android.framework.thirdpartner;

/**
 * 第三方登录信息（partner_login_info）；partnerType 为 -1 表示没有。
 */
public class ThirdPartner {
	private String accessToken;
	private String expiresTime;
	private String nickName;
	private int partnerType = -1;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(String expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(int partnerType) {
		this.partnerType = partnerType;
	}
}

package com.renn.rennsdk;

/**
 * Stand-in for the Renren SDK (a sign-in service, not served): the token a sign-in returns and
 * when it was requested (milliseconds), and its lifetime (seconds).
 */
public class AccessToken {

	public String accessToken;
	public long requestTime;
	public long expiresIn;
}

package com.renn.rennsdk;

/**
 * Stand-in for the Renren SDK (a sign-in service, not served): the token a sign-in returns and
 * when it was requested (milliseconds).
 */
public class AccessToken {

	public String accessToken;
	public long requestTime;
}

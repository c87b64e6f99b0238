package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK (share and pay, not served): the command types of requests and
 * answers.
 */
public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 2;
	int COMMAND_GETMESSAGE_FROM_WX = 3;
	int COMMAND_PAY_BY_WX = 5;
}

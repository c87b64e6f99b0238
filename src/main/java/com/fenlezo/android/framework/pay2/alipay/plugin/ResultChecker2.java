/*
 * Parses the plugin's result string and checks it. resultStatus decides cancel or failure first.
 * Only 9000 goes on to an RSA SHA1 check of the result text before &sign_type= against the base64
 * sign value.
 */
package com.fenlezo.android.framework.pay2.alipay.plugin;

import android.util.Base64;

import com.fenlezo.android.framework.util.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验安全支付插件返回的结果串
 * resultStatus={..};memo={..};result={..&sign_type="RSA"&sign="..."}：
 * 9000 且签名用服务器公钥验证通过为成功，6001 为用户取消，其余为失败。
 */
public class ResultChecker2 {
	public static final int RESULT_INVALID = 1;
	public static final int RESULT_CHECK_OK = 2;
	public static final int RESULT_CANCEL = 3;

	private final String mResult;
	private final String mPubKey;

	public ResultChecker2(String result, String pubKey) {
		mResult = result;
		mPubKey = pubKey;
	}

	public int checkSign() {
		try {
			// Example: "resultStatus={9000};memo={};result={a=1&sign_type="RSA"&sign="xyz"}" gives
			// status "9000".
			int start = mResult.indexOf("resultStatus={") + "resultStatus={".length();
			String status = mResult.substring(start, mResult.indexOf('}', start));
			if ("6001".equals(status)) {
				return RESULT_CANCEL;
			}
			if (!"9000".equals(status)) {
				return RESULT_INVALID;
			}
			// Takes everything from after "result={" to the last '}'. In the example this gives
			// a=1&sign_type="RSA"&sign="xyz", so content is "a=1" and sign is "xyz".
			String result = mResult.substring(mResult.indexOf("result={") + "result={".length(), mResult.lastIndexOf('}'));
			String content = result.substring(0, result.indexOf("&sign_type="));
			start = result.indexOf("&sign=\"") + "&sign=\"".length();
			String sign = result.substring(start, result.indexOf('"', start));

			// mPubKey is a base64 X.509-encoded RSA public key.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPubKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_OK : RESULT_INVALID;
		} catch (Exception e) {
			LogUtil.e(e);
			return RESULT_INVALID;
		}
	}
}

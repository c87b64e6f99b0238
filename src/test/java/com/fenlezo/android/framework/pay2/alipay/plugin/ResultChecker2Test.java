/*
 * Checks ResultChecker2.checkSign on result strings of the form
 * resultStatus={...};memo={...};result={...}, signing the content with a freshly generated RSA key
 * pair and passing in the Base64 public key.
 */
package com.fenlezo.android.framework.pay2.alipay.plugin;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultChecker2Test {

	@Test
	public void checksStatusAndSignature() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String content = "partner=\"p\"&out_trade_no=\"1\"&total_fee=\"9.9\"&success=\"true\"";
		Signature signer = Signature.getInstance("SHA1WithRSA");
		signer.initSign(keys.getPrivate());
		signer.update(content.getBytes("UTF-8"));
		// A SHA1WithRSA signature over the UTF-8 content, Base64-encoded without line breaks and
		// placed in the sign field.
		String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String pub = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String paid = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";

		// Status 9000 with a matching signature gives 2.
		assertEquals(2, new ResultChecker2(paid, pub).checkSign());
		// Changing the fee after signing breaks the signature, which gives 1.
		assertEquals(1, new ResultChecker2(paid.replace("9.9", "0.1"), pub).checkSign());
		// Status 6001 gives 3, and status 4000 gives 1, both with an empty result.
		assertEquals(3, new ResultChecker2("resultStatus={6001};memo={cancel};result={}", pub).checkSign());
		assertEquals(1, new ResultChecker2("resultStatus={4000};memo={};result={}", pub).checkSign());
	}
}

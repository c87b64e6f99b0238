/*
 * Hashes a string with MD5 and turns the digest into text with StringUtil.fromBytes. Empty input
 * or any failure returns "" rather than null.
 */
package com.fenlezo.android.tuan800.utils;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;

import java.security.MessageDigest;

public class MD5 {
    /**
     * MD5加密
     *
     * @param data
     * @return
     */
    public static String getMD5(String data) {

        // An empty input skips hashing and returns "".
        if(StringUtil.isEmpty(data)){
            data = "";
        }else{
            try {

                MessageDigest digest = MessageDigest.getInstance("MD5");
                return StringUtil.fromBytes(digest.digest(data.getBytes("utf-8")));
            } catch (Exception e) {
                LogUtil.e(e);

                data = "";
            }
        }

        return data;
    }
}

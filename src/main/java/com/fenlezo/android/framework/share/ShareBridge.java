/*
 * Helpers for share requests. encodeUrl builds a UTF-8 form or query string. The httpPost
 * overloads wrap either such a string or a multipart body with one file in an entity. All of them
 * send it through the shared NetworkService and return the response body as text.
 */
package com.fenlezo.android.framework.share;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * 分享接口的 HTTP 辅助：拼查询串，POST 表单或带文件的 multipart，返回响应正文。
 */
public class ShareBridge {
	/**
	 * Separates multipart parts, so it must not occur inside any field value or file content.
	 */
	private static final String BOUNDARY = "----ShareBridgeBoundary7d4a6d158c9";

	public static String encodeUrl(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Puts '&' only between pairs, so there is no leading or trailing separator.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are both encoded, and null becomes "". URLEncoder turns a space
				// into '+', e.g. {q="a b"} gives "q=a+b".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public String httpPost(String url, Map<String, String> params) throws IOException {
		return httpPost(url, encodeUrl(params));
	}

	/**
	 * @param body 已编码的表单串
	 */
	public String httpPost(String url, String body) throws IOException {
		StringEntity entity = new StringEntity(body, "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded");
		return execute(url, entity);
	}

	/**
	 * multipart/form-data：各参数加上文件 filePath（字段名 pic）。
	 */
	public String httpPost(String url, Map<String, String> params, String filePath) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Each parameter becomes its own form-data part, with its value written as UTF-8 text.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(filePath);
		// The file part uses the field name "pic" and only the last path segment as its filename.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// The closing boundary ends with "--", which marks the final part.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		// The whole body, file included, is held in memory before it is sent.
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		return execute(url, entity);
	}

	private String execute(String url, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		// No HttpRequester is passed, so only the shared cookie store applies. The body is
		// returned whatever the status code, and is null when the response has no body.
		return NetworkService.getBody(ServiceManager.getNetworkService().send(post, null));
	}
}

package com.fenlezo.android.framework.net;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * 服务器设置：系统属性 fenlezo.server（"host:port"）存在时，所有请求都以它为 HTTP 代理发出，
 * 代码里的地址保持原样（请求行是完整 URL，Host 头不变）。不存在时请求直接发往代码写的地址。
 */
public class ServerSetting {
	public static final String PROPERTY = "fenlezo.server";

	/**
	 * 设置指定的代理，没有设置时为 null。
	 */
	public static HttpHost getProxy() {
		String value = System.getProperty(PROPERTY);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		int colon = value.lastIndexOf(':');
		return new HttpHost(value.substring(0, colon).trim(), Integer.parseInt(value.substring(colon + 1).trim()));
	}

	/**
	 * org.apache.http 客户端经设置的代理发请求。
	 */
	public static <T extends HttpClient> T apply(T client) {
		HttpHost proxy = getProxy();
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return client;
	}

	/**
	 * java.net 的连接，有设置时经代理打开。
	 */
	public static URLConnection openConnection(String url) throws IOException {
		HttpHost proxy = getProxy();
		if (proxy == null) {
			return new URL(url).openConnection();
		}
		return new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(proxy.getHostName(), proxy.getPort())));
	}
}

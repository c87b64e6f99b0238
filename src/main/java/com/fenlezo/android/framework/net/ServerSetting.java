/*
 * Reads an optional "host:port" from the fenlezo.server system property. When it is set, requests
 * go through that host as a plain HTTP proxy. apply covers Apache clients with a route planner,
 * and openConnection covers java.net connections. The property is read again on every call, so a
 * change affects the next client or connection created.
 */
package com.fenlezo.android.framework.net;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * 服务器设置：系统属性 fenlezo.server（"host:port"）存在时，所有请求都以它为 HTTP 代理发出，
 * 代码里的地址保持原样（请求行是完整 URL，Host 头不变）。https 的请求也一样明文发给它（不建隧道），
 * 服务器看到原来的主机和路径。不存在时请求直接发往代码写的地址。
 */
public class ServerSetting {
	public static final String PROPERTY = "fenlezo.server";

	/**
	 * 设置指定的代理，没有设置时为 null。
	 */
	public static HttpHost getProxy() {
		String value = System.getProperty(PROPERTY);
		// An unset or blank value means direct connections.
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		int colon = value.lastIndexOf(':');
		return new HttpHost(value.substring(0, colon).trim(), Integer.parseInt(value.substring(colon + 1).trim()));
	}

	/**
	 * org.apache.http 客户端经设置的代理发请求：每个目标（https 也是）都走经代理、不加密的路线，
	 * 请求行为完整 URL。
	 */
	public static <T extends AbstractHttpClient> T apply(T client) {
		final HttpHost proxy = getProxy();
		if (proxy != null) {
			client.setRoutePlanner(new HttpRoutePlanner() {
				@Override
				public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) {
					// No local address, via the proxy, not secure: a plain proxied route used for
					// every target.
					return new HttpRoute(target, null, proxy, false);
				}
			});
		}
		return client;
	}

	/**
	 * java.net 的连接，有设置时经代理打开。java.net 只对 http 地址向代理发完整 URL，
	 * 所以 https 地址换成 http 发出，主机和路径不变。
	 */
	public static URLConnection openConnection(String url) throws IOException {
		HttpHost proxy = getProxy();
		if (proxy == null) {
			return new URL(url).openConnection();
		}
		if (url.regionMatches(true, 0, "https:", 0, 6)) {
			url = "http:" + url.substring(6);
		}
		return new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(proxy.getHostName(), proxy.getPort())));
	}
}

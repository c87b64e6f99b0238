package com.fenlezo.android.tuan800.components;

import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

/**
 * Returning false from onStartRequest aborts the load before any request is made.
 * onCachedDataResponse may be left empty and can receive null.
 */
public abstract class PageListResponse<T> {

	/**
	 * 分页数据加载请求开始监听方法
	 * 
	 * @param page
	 *            页码
	 * @return true：继续请求，false：停止请求
	 */
	public abstract boolean onStartRequest(int page);

	/**
	 * 分页数据加载响应监听方法
	 * 
	 * @param wraper
	 *            分页数据
	 * @param page
	 *            页码
	 */
	public abstract void onPageResponse(BeanWraper<T> wraper, int page);

	/**
	 * 本地缓存读书数据获取
	 * 
	 * @param wraper
	 */
	public void onCachedDataResponse(BeanWraper<T> wraper) {

	}

	/**
	 * 加载错误响应
	 * 
	 * @param message
	 * @param throwable
	 * @param page
	 */
	public abstract void onError(String message, Throwable throwable, int page);
}

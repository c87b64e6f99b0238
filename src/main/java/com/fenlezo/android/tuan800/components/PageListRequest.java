/*
 * Abstract base class that loads a paged list over HTTP and keeps every page loaded so far in one
 * BeanWraper. loadPage builds the page URL with getUrl, asks the PageListResponse listener whether
 * to go ahead, and submits a DataRequest with this object as the consumer. onDataResponse then
 * merges the result of the subclass's parseData into the shared wrapper, notifies the listener,
 * can prefetch the next page, and loads any page that nextPage queued. The volatile loading flag
 * allows one load at a time: it is set in loadPage and cleared by a response, an error, or a
 * successful cancelRequest.
 */
package com.fenlezo.android.tuan800.components;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.data.IDisConsumer;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.config.AppConfig;

import java.util.List;

/**
 * 用于对于分页加载数据的简化实现
 * 
 * @param <T> 分页数据的Bean
 */
public abstract class PageListRequest<T> implements IConsumer, IDisConsumer {

	/** 当前起始页码属性名称，默认为page */
	private String pageAttr = "page";

	/** 当前页面大小属性名称，默认为pageset */
	private String pageSizeAttr = "pageset";

	/** 基础URL */
	private String baseUrl;

	/** 每页大小 */
	private int pageSize = 15;

	/** 当前页码 */
	private int currentPage = 1;

	/** 当前正在加载的页码 */
	private int currentLoadingPage = 1;

	/** 是否loading */
	private volatile boolean loading;

	/** 是否等待下页 */
	private int waitNextPage;

	/** 分页数据响应监听器 */
	private PageListResponse<T> pageResponseListener;

	/** 数据容器 */
	private BeanWraper<T> beansWraper;

	/** cookie */
	private boolean cookieEnable;

	/** 缓存时长 */
	private long cacheTime;

	/** 预加载缓存 */
	private boolean preDisPlay;

	/** 预加载 */
	private boolean preLoad;

	/** 立即加载 */
	private boolean immediateLoad;

	/**
	 * True from the moment loadPage passes its guards until onDataResponse, onDataError or a
	 * successful cancelRequest clears it.
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Also moves currentLoadingPage, so againLoad and cancelRequest then target this same page.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		currentLoadingPage = currentPage;

	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setPreDisPlay(boolean displayImage) {
		this.preDisPlay = displayImage;
	}

	public boolean isPreDisplay() {
		return preDisPlay;
	}

	public void setPreLoad(boolean preLoad) {
		this.preLoad = preLoad;
	}

	public boolean isPreLoad() {
		return preLoad;
	}

	public void setImmediateLoad(boolean immediateLoad) {
		this.immediateLoad = immediateLoad;
	}

	public boolean isImmediateLoad() {
		return immediateLoad;
	}

	public void setCookieEnable(boolean cookieEnable) {
		this.cookieEnable = cookieEnable;
	}

	public void setCurrentLoadingPage(int currentLoadingPage) {
		this.currentLoadingPage = currentLoadingPage;
	}

	public int getCurrentLoadingPage() {
		return currentLoadingPage;
	}

	/**
	 * 获取数据缓存时长
	 * 
	 * @return
	 */
	public long getCacheTime() {
		return cacheTime;
	}

	/**
	 * 设置数据缓存时长
	 * 
	 * @param timeMillis
	 */
	public void setCacheTime(long timeMillis) {
		cacheTime = timeMillis;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageAttr() {
		return pageAttr;
	}

	public void setPageAttr(String pageAttr) {
		this.pageAttr = pageAttr;
	}

	public String getPageSizeAttr() {
		return pageSizeAttr;
	}

	public void setPageSizeAttr(String pageSizeAttr) {
		this.pageSizeAttr = pageSizeAttr;
	}

	/**
	 * Called for every network response and every cached response; it may return null, in which
	 * case onDataResponse keeps the previous metadata and adds no rows.
	 */
	protected abstract BeanWraper<T> parseData(String data);

	/**
	 * 设置基础URL
	 * 
	 * @param url
	 */
	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	/**
	 * The task is found by its URL, rebuilt from currentLoadingPage and the current page settings,
	 * so changing baseUrl, pageSize or the attribute names before cancelling produces a different
	 * URL. loading is cleared only when the cancel succeeds; otherwise it stays true and later
	 * loadPage calls return early.
	 */
	public boolean cancelRequest() {
		boolean result = ServiceManager.getHttpDataService().cancelGetTask(
				DataRequest.create().setParams(getUrl(currentLoadingPage)));
		if (result) {
			loading = false;
		}
		return result;
	}

	/**
	 * 获取分页数据响应监听器
	 * 
	 * @return
	 */
	public PageListResponse getPageResponseListener() {
		return pageResponseListener;
	}

	/**
	 * 设置分页数据响应监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setPageResponseListener(PageListResponse<T> listener) {
		pageResponseListener = listener;
	}

	/**
	 * 获取包含所有页数据的数据列表
	 * 
	 * @return
	 */
	public List<T> getAllPageData() {
		// Returns the live list that later responses append to, or clear when page 1 arrives.
		return (beansWraper == null) ? null : beansWraper.allBeans;
	}

	/**
	 * 加载前一页数据
	 */
	public void prePage() {
		int page = currentPage - 1;
		// Page 0 is allowed, because loadPage rejects only negative pages; for example,
		// currentPage 0 loads page 0 again.
		if (page < 0) {
			page = 0;
		}
		loadPage(page);
	}

	/**
	 * 加载下一页数据
	 */
	public void nextPage() {
		if (loading) {
			// Repeated calls during one load overwrite each other rather than stacking up: while
			// page 3 is in flight, two calls both store 4.
			waitNextPage = currentLoadingPage + 1;
		} else {

			loadPage(currentPage + 1);
		}
	}

	/**
	 * 重新加载第一页
	 */
	public void reload() {
		// Dropping the wrapper makes the next response start a new list; the start page is 1
		// unless the list is already on page 0.
		beansWraper = null;
		int pageStarted = 1;
		if (currentPage == 0)
			pageStarted = currentPage;
		loadPage(pageStarted);
	}

	public void againLoad() {
		beansWraper = null;
		loadPage(currentLoadingPage);
	}

	/**
	 * 加载指定页数据
	 * 
	 * @param page
	 *            页码
	 */

	public void loadPage(int page) {
		LogUtil.d("is loading --> ?" + loading);
		// A call made while busy is dropped silently; only nextPage queues work for later.
		if (loading || StringUtil.isEmpty(baseUrl)) {
			return;
		}
		if (page < 0) {
			throw new IllegalArgumentException(
					"PageListRequest: page cannot less than 0.");
		}
		loading = true;
		// Set before the listener is asked, and kept even if the listener declines the request.
		currentLoadingPage = page;
		// 没有监听器或监听器拒绝时不发起请求
		if (pageResponseListener == null
				|| !pageResponseListener.onStartRequest(page)) {
			loading = false;
			return;
		}
		String url = getUrl(page);
		DataRequest dr = DataRequest.create();
		dr.setParams(url);
		dr.setConsumer(this);
		dr.setCacheTime(cacheTime);

		// The cached copy is shown only for page 1, delivered through onCachedDataLoaded.
		if (preDisPlay && (currentLoadingPage == 1)) {
			dr.setDisConsumer(this);
		}
		// A fresh HttpRequester carries the stored cookie for AppConfig.DOMAIN; the prefetch in
		// onDataResponse does the same.
		if (cookieEnable) {
			HttpRequester requester = new HttpRequester();
			requester.setCookie(CookieTable.getInstance().getCookieByDomain(
					AppConfig.DOMAIN));
			dr.setRequester(requester);
		}
		// immediateLoad selects renew() over submit() and also turns off the prefetch in
		// onDataResponse.
		if (immediateLoad) {
			dr.renew();
		} else {
			dr.submit();
		}
	}

	/**
	 * 获取URL
	 * 
	 * @param page
	 * @return
	 */
	private String getUrl(int page) {
		StringBuilder sb = new StringBuilder(pageAttr);
		sb.append("=").append(page).append("&").append(pageSizeAttr)
				.append("=").append(pageSize);
		String url;
		if (baseUrl.indexOf("?") < 0) {
			url = baseUrl + "?" + sb.toString();
		} else {
			url = baseUrl + "&" + sb.toString();
		}
		LogUtil.d("pageurl ------------ " + url);
		return url;
	}

	@Override
	public void onDataResponse(String data) {
		loading = false;
		// The page that was in flight becomes the committed current page.
		currentPage = currentLoadingPage;

		// 加载第一页时，清空列表重新载入
		if (null == beansWraper) {
			beansWraper = new BeanWraper<T>();
		} else {
			// A fresh page 1 replaces the accumulated rows; any other page is appended after them.
			if (currentLoadingPage == 1 && beansWraper.allBeans != null) {
				beansWraper.allBeans.clear();
			}

		}
		BeanWraper<T> wraper = parseData(data);
		if (wraper != null) {
			// Metadata is overwritten by each page; type and status are not copied across.
			beansWraper.hasNext = wraper.hasNext;
			beansWraper.count = wraper.count;
			beansWraper.currentBeans = wraper.currentBeans;
			beansWraper.tempMapData = wraper.tempMapData;
			beansWraper.distance = wraper.distance;
			beansWraper.shop = wraper.shop;
			if (wraper.currentBeans != null) {
				beansWraper.allBeans.addAll(wraper.currentBeans);
			}

		}
		if (pageResponseListener != null) {
			pageResponseListener.onPageResponse(beansWraper, currentPage);
			// 预加载

			if (preLoad && !immediateLoad) {

				// The prefetch request has no consumer set, so its result is never passed to this
				// object or to the listener.
				DataRequest dr = DataRequest.create();
				dr.setParams(getUrl(currentPage + 1));
				dr.setCacheTime(cacheTime);
				if (cookieEnable) {
					HttpRequester requester = new HttpRequester();
					requester.setCookie(CookieTable.getInstance()
							.getCookieByDomain(AppConfig.DOMAIN));
					dr.setRequester(requester);
				}

				dr.submit();

			}
		}

		// By this point loading is false, so the page queued by nextPage can start unless the
		// listener declines it.
		if (waitNextPage > 0) {
			loadPage(waitNextPage);
			waitNextPage = 0;
		}
	}

	// 加载出错
	@Override
	public void onDataError(String message, Throwable throwable) {
		loading = false;
		if (pageResponseListener != null) {
			// Reports currentPage, the last page that loaded successfully, not the page whose load
			// failed.
			pageResponseListener.onError(message, throwable, currentPage);
		}
	}

	// 完成缓存本地读取
	@Override
	public void onCachedDataLoaded(String data) {
		// The parsed cache goes straight to the listener without being merged into the wrapper,
		// and loading is left unchanged.
		if (pageResponseListener != null) {
			pageResponseListener.onCachedDataResponse(parseData(data));
		}

	}
}

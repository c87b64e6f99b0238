/*
 * Loads a paged list over HTTP GET one page at a time and accumulates the parsed items across
 * pages. loadPage builds the page URL from baseUrl, asks the IPageResponse listener for
 * permission, and submits a DataRequest with this object as consumer. onDataResponse or
 * onDataError then clears the loading flag and reports back to the listener. Only one page is in
 * flight at a time, guarded by loading, and currentPage advances only when a response arrives.
 * reload and waitReload let a refresh asked for mid-load run after the pending answer, which is
 * then discarded.
 */
package com.fenlezo.android.tuan800.base;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICacheDecision;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PageRequest<T> implements IConsumer<String> {
	private boolean DEBUG = false;
	/**
	 * Page numbers start at 1. currentPage is the last page whose response was accepted, while
	 * currentLoadingPage is the one last requested.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private String pageAttr = "page";
	private String pageSizeAttr = "pageset";
	private String baseUrl = "";
	private List<T> pageData;// 所有页面的数据.
	private ICacheDecision cacheDecision;
	private boolean loading = false;
	private IPageResponse pageResponseListener;
	private int currentLoadingPage = 1;
	private boolean cookieEnable = false;
	private boolean waitReload = false;// reload called while a page was loading

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int pageNum) {
		this.currentPage = pageNum;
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

	/**
	 * 页码参数.page
	 */
	public void setPageAttr(String pageAttr) {
		this.pageAttr = pageAttr;
	}

	/**
	 * 每页尺寸参数pageset
	 */
	public String getPageSizeAttr() {
		return pageSizeAttr;
	}

	public void setPageSizeAttr(String pageSizeAttr) {
		this.pageSizeAttr = pageSizeAttr;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public ICacheDecision getCacheDecision() {
		return cacheDecision;
	}

	public void setCacheDecision(ICacheDecision cacheDecision) {
		this.cacheDecision = cacheDecision;
	}

	public IPageResponse getPageResponseListener() {
		return pageResponseListener;
	}

	public void setPageResponseListener(IPageResponse pageResponseListener) {
		this.pageResponseListener = pageResponseListener;
	}

	public List<T> getAllPageData() {
		return pageData;
	}

	public T getData(int index) {
		return pageData != null ? pageData.get(index) : null;
	}

	public int getDataSize() {
		return pageData == null ? 0 : pageData.size();
	}

	/**
	 * Asks for currentPage + 1. The call is ignored while a page is loading, and currentPage moves
	 * only after the response, so quick repeated calls don't skip pages.
	 */
	public void nextPage() {
		loadPage(currentPage + 1);
	}

	/**
	 * Clears accumulated items so the current page starts a fresh list. Called while a page is
	 * loading, it runs once that page's answer arrives, and the answer is dropped.
	 */
	public void reload() {
		if (loading) {
			waitReload = true;
			return;
		}
		// Suppose loadPage started no request because the listener refused, and nothing filled
		// pageData. Then the old items are put back, so a refused reload doesn't wipe the list.
		List<T> previous = pageData;
		pageData = null;
		loadPage(currentPage);
		if (!loading && pageData == null) {
			pageData = previous;
		}
	}

	public void setCookieEnable(boolean cookieEnable) {
		this.cookieEnable = cookieEnable;
	}

	private void debug(String msg) {
		if (DEBUG) {
			System.out.println("{PageRequest}--->" + msg);
		}
	}

	public void loadPage(int page) {
		// A call made while a page is in flight is dropped, not queued.
		if (loading) {
			return;
		}

		if (StringUtil.isEmpty(baseUrl)) {
			throw new IllegalArgumentException("PageHttpGetRequest need a base url argument.");
		}
		loading = true;
		currentLoadingPage = page;
		// Requests are only sent when a listener exists and agrees to start
		if (pageResponseListener == null || !pageResponseListener.onStartRequest(page)) {
			// Clearing the flag on refusal lets a later call try again.
			loading = false;
			return;
		}

		DataRequest dr = DataRequest.create("http.get");
		dr.setParams(getUrl(page));
		dr.setConsumer(this);
		dr.setCacheDecision(cacheDecision);
		// The cookie stored for the site's domain is attached only after setCookieEnable(true).
		if (cookieEnable) {
			HttpRequester requester = new HttpRequester();
			requester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
			dr.setRequester(requester);
		}
		if (cacheDecision == null) {
			dr.renew();
		} else {
			dr.submit();
		}
	}

	private String getUrl(int page) {
		// Example: baseUrl "/deals", page 2 and size 10 give "/deals?page=2&pageset=10", while
		// "/deals?c=1" gives "/deals?c=1&page=2&pageset=10". Values are not URL-encoded.
		String add = pageAttr + "=" + page + "&" + pageSizeAttr + "=" + pageSize;
		String url;
		if (baseUrl.indexOf("?") < 0) {
			url = baseUrl + "?" + add;
		} else {
			url = baseUrl + "&" + add;
		}
		debug("pageurl = " + url);
		return url;
	}

	protected abstract List<T> parseData(String data);

	@Override
	public void onDataResponse(String data) {
		loading = false;
		// A reload asked for during this load wins. The response is discarded and the current
		// page, still unchanged, is fetched afresh.
		if (waitReload) {
			waitReload = false;
			reload();
			return;
		}
		currentPage = currentLoadingPage;

		if (pageData == null) {
			pageData = new ArrayList<T>();
		}

		List<T> curPageData = parseData(data);
		// A page is the last one when the parser returns null or fewer than pageSize items. With
		// pageSize 10, 7 items mean last, but exactly 10 do not.
		boolean lastPage = false;
		if (curPageData == null) {
			lastPage = true;
		} else if (curPageData.size() < pageSize) {
			lastPage = true;
		}
		if (curPageData != null) {
			pageData.addAll(curPageData);
		}
		if (pageResponseListener != null) {
			// The listener gets the full accumulated list, this page alone, the page number now
			// current and the last-page flag.
			pageResponseListener.onPageResponse(pageData, curPageData, currentPage, lastPage);
		}
	}

	@Override
	public void onDataError(String errorMsg, Throwable throwable) {
		loading = false;
		if (waitReload) {
			waitReload = false;
			reload();
			return;
		}
		if (pageResponseListener != null) {
			// currentPage stays unchanged on error. The failed page number is reported so it can
			// be requested again through loadPage.
			pageResponseListener.onError(errorMsg, throwable, currentLoadingPage);
		}
	}

	/**
	 * 每翻页刷新后，对server端返回的数据 处理的接口
	 */
	public interface IPageResponse<T> {
		/**
		 * 开始加载每页数据的时候回调方法。
		 */
		boolean onStartRequest(int page);

		/**
		 * 参数:pageData:所有分页的总数据. curPageData:当前分页的数据.当前页码: currentPage. isLastPage是否最后一页.
		 */
		void onPageResponse(List<T> pageData, List<T> curPageData, int currentPage, boolean isLastPage);

		/**
		 * 错误.
		 */
		void onError(String errorMsg, Throwable throwable, int errorPage);
	}
}

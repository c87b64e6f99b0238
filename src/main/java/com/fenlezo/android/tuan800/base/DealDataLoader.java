/*
 * Callers set the base URL, an optional cache and the listener, then call startLoad for page 1 and
 * loadPage for later pages. A cache hit is delivered at once on the calling thread; otherwise the
 * network callback delivers it. Every result goes through DealParser before reaching the listener.
 */
package com.fenlezo.android.tuan800.base;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.data.ICacheDecision;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.parser.DealParser;

import java.util.List;

/**
 * 分页加载团购列表：baseUrl 之后加 page/pageset，应答用 DealParser 解析；
 * 设了缓存时，未过期的应答不再请求。
 */
public class DealDataLoader {

	public static final int PAGE_SIZE = 10;

	public interface OnLoadListener {
		/** deals 为 null 表示加载失败 */
		void onLoad(int page, List<Deal> deals);
	}

	private String mBaseUrl;
	private ICacheDecision mCache;
	private OnLoadListener mListener;

	public void setBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public void setCache(ICacheDecision cache) {
		mCache = cache;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mListener = listener;
	}

	public void startLoad() {
		loadPage(1);
	}

	public void loadPage(final int page) {
		// mBaseUrl must already carry a query string: base B with page 2 gives
		// B&page=2&pageset=10. That URL is also the cache key, so each page is cached separately.
		final String url = mBaseUrl + "&page=" + page + "&pageset=" + PAGE_SIZE;
		Object cached = mCache == null ? null : mCache.getCached(url);
		if (cached != null) {
			deliver(page, (String) cached);
			return;
		}
		ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String result) {
				if (status == 200 && mCache != null) {
					mCache.cache(url, result);
				}
				deliver(page, status == 200 ? result : null);
			}
		});
	}

	private void deliver(int page, String body) {
		if (mListener != null) {
			mListener.onLoad(page, DealParser.parserDeal(body));
		}
	}
}

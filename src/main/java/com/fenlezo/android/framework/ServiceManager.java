/*
 * Lazily creates one instance of each service per process and hands it out through static getters.
 * Each getter is synchronized on the class, so concurrent first calls still build a single
 * service, and nothing here ever releases one. getHttpDataService is an alias of getDataService.
 * httpGet is a GET through the shared NetworkService.
 */
package com.fenlezo.android.framework;

import com.fenlezo.android.framework.data.DataService;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.DatabaseManager;
import com.fenlezo.android.framework.update.UpdateService;

import java.io.IOException;

/**
 * 进程内各服务的单例入口。
 */
public class ServiceManager {
	private static ServiceManager mInstance;
	private static NetworkService mNetworkService;
	private static DataService mDataService;
	private static DatabaseManager mDatabaseManager;
	private static UpdateService mUpdateService;

	public static synchronized ServiceManager getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceManager();
		}
		return mInstance;
	}

	public static synchronized NetworkService getNetworkService() {
		if (mNetworkService == null) {
			mNetworkService = new NetworkService();
		}
		return mNetworkService;
	}

	public static synchronized DataService getDataService() {
		if (mDataService == null) {
			mDataService = new DataService();
		}
		return mDataService;
	}

	/**
	 * 与 getDataService() 是同一个服务（可取消进行中的 HTTP GET 任务）。
	 */
	public static DataService getHttpDataService() {
		// Not synchronized itself, but getDataService is, so this still returns the single
		// DataService.
		return getDataService();
	}

	public static synchronized DatabaseManager getDatabaseManager() {
		if (mDatabaseManager == null) {
			mDatabaseManager = new DatabaseManager();
		}
		return mDatabaseManager;
	}

	public static synchronized UpdateService getUpdateService() {
		if (mUpdateService == null) {
			mUpdateService = new UpdateService();
		}
		return mUpdateService;
	}

	/**
	 * Delegates to the shared NetworkService's getSync and passes its exceptions through. It uses
	 * no ServiceManager state, so the instance only serves as a way to call it.
	 */
	public String httpGet(String url) throws IOException, NetworkService.NetworkException {
		return getNetworkService().getSync(url);
	}
}

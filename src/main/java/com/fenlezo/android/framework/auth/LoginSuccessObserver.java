/*
 * Keeps executors in a list guarded by this object's lock and runs them in the order they were
 * added. Duplicates are kept and run twice.
 */
package com.fenlezo.android.framework.auth;

import java.util.ArrayList;
import java.util.List;

public class LoginSuccessObserver implements LoginObserver {
	private final List<LoginExecutor> mExecutors = new ArrayList<LoginExecutor>();

	@Override
	public synchronized void addExecutors(LoginExecutor executor) {
		mExecutors.add(executor);
	}

	@Override
	public synchronized void removeAll() {
		mExecutors.clear();
	}

	@Override
	public void notifyExecutors() {
		List<LoginExecutor> executors;
		synchronized (this) {
			// Copying under the lock and calling outside it lets an executor change the list
			// during notify. Such changes apply from the next notify.
			executors = new ArrayList<LoginExecutor>(mExecutors);
		}
		for (LoginExecutor executor : executors) {
			executor.update();
		}
	}
}

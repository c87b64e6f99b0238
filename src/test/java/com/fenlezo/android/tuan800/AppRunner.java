package com.fenlezo.android.tuan800;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import stubserver.StubServer;

/**
 * Runs a test of the whole program: before the application is created, the replacement server
 * starts on a free port and the server setting points the app at it; afterwards both are undone.
 */
public class AppRunner extends RobolectricTestRunner {
	private StubServer mServer;
	private String mSetting;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		mServer = StubServer.start(0);
		mSetting = System.getProperty("fenlezo.server");
		System.setProperty("fenlezo.server", "127.0.0.1:" + mServer.getPort());
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected void finallyAfterTest(FrameworkMethod method) {
		super.finallyAfterTest(method);
		if (mSetting != null) {
			System.setProperty("fenlezo.server", mSetting);
		}
		mServer.stop();
	}
}

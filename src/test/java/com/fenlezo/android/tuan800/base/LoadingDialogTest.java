/*
 * Checks LoadingDialog in two ways: through the settings screen's clear-cache row, and through a
 * bare subclass. A progress dialog shows while the work runs, then closes, and a toast reports
 * success or, for a null result, the error string. Because of the executor set in @Before,
 * background work runs on the calling thread, leaving only the queued main-looper delivery for
 * idle() to run.
 */
package com.fenlezo.android.tuan800.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.ui.SettingsActivity;

import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

	@Before
	public void runTasksInline() {
		// Each AsyncTask command runs immediately inside execute, so no background thread timing
		// enters the test.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@Test
	public void clearCacheShowsProgressThenSuccess() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.rlayout_clear_cash).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_clearing), shadowOf(dialog).getMessage().toString());
		// Runs the posted result delivery, which closes the dialog and shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nullResultReportsFailureInstead() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous subclass set a flag that the test reads
		// afterwards.
		final boolean[] done = new boolean[1];
		new LoadingDialog<Void, String>(activity, R.string.app_clearing, R.string.app_clear_error) {
			@Override
			public String doInBackground(Void... params) {
				// A null result must skip doStuffWithResult and toast the string given as the
				// third constructor argument.
				return null;
			}

			@Override
			public void doStuffWithResult(String result) {
				done[0] = true;
			}
		}.execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(done[0]);
		assertEquals(activity.getString(R.string.app_clear_error), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}
}

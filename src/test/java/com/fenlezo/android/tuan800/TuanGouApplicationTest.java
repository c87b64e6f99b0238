/*
 * Checks that application start loads the configuration values and schedules the repeating polling
 * alarm.
 */
package com.fenlezo.android.tuan800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.android.tuan800.push.PushPolling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TuanGouApplicationTest {

	@Test
	public void startReadsConfigAndSchedulesPolling() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(TuanGouApplication.class, app.getClass());
		// config.xml, read by Config.init from the framework Application
		assertEquals(PushPolling.class.getName(), Config.ALARM_POLLING_NAME);
		// 1800000 ms is 30 minutes.
		assertEquals(1800000L, Config.POLLING_INTERVAL);
		assertEquals("http://203.0.113.20:8131/orders/create.json", Config.PAY_CREATE_URL);
		assertFalse(Config.LOG_CLOSED);
		assertEquals("0b2e3f", Config.PARTNER_ID);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm takes the earliest alarm off the shadow's list; the test expects
		// it to be the polling alarm that the application set.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(Config.POLLING_INTERVAL, alarm.getIntervalMs());
		// The alarm's pending intent must carry RA_ACTION, and it must repeat at the configured
		// interval.
		assertEquals(AlarmSign.RA_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
	}
}

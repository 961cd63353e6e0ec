/* Robolectric host fix: Robolectric keeps each context's AlarmManager alarms apart, while the device has one alarm service; here every AlarmManager shares one queue, so an alarm set by one screen can be cancelled by another. */
package com.norlera.android.lafontaine.shadow;

import android.app.AlarmManager;
import android.app.Application;
import java.util.PriorityQueue;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(AlarmManager.class)
public class SharedAlarmsShadow extends ShadowAlarmManager {

	private static Application owner;

	private static PriorityQueue<?> alarms;

	/**
	 * The queue and its owner are static, so the lock keeps two AlarmManagers built at once from
	 * making two queues.
	 */
	public SharedAlarmsShadow() {
		synchronized (SharedAlarmsShadow.class) {
			// A new application starts a new queue, so alarms from an earlier application's run do
			// not carry over.
			if (owner != RuntimeEnvironment.getApplication()) {
				owner = RuntimeEnvironment.getApplication();
				alarms = new PriorityQueue<Object>();
			}
			// Swaps the queue ShadowAlarmManager made for this instance for the shared one.
			ReflectionHelpers.setField(ShadowAlarmManager.class, this, "scheduledAlarms", alarms);
		}
	}
}

/*
 * Each start command reads the auto-update switch and interval text from the default shared
 * preferences, turns the text into milliseconds with getInterval, and then either schedules or
 * cancels one broadcast to AutoUpdateReceiver.
 */
package net.dallafen.packetracerfree.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import net.dallafen.packetracerfree.R;
import net.dallafen.packetracerfree.Settings;

/**
 * Arms the alarm that broadcasts AutoUpdateReceiver.ACTION_AUTO_UPDATE after the chosen interval when
 * auto update is on, cancels it when off, then stops itself.
 */
public class AutoUpdateManager extends Service {

	/**
	 * In milliseconds, HOUR is 3,600,000, so 48 * HOUR is 172,800,000.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it does its work only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(this, AutoUpdateReceiver.class);
		alarmIntent.setAction(AutoUpdateReceiver.ACTION_AUTO_UPDATE);
		// This PendingIntent is built the same way on every start, so set replaces any pending
		// alarm and cancel finds it.
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (prefs.getBoolean(Settings.KEY_AUTO_UPDATE, false)) {
			long interval = getInterval(prefs.getString(Settings.KEY_AUTO_UPDATE_INTERVAL, ""));
			// This is a one-shot alarm on the boot clock, which keeps counting through sleep and
			// wakes the device; with "2 hours" stored it fires 7,200,000 ms from now.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval, operation);
		} else {
			alarmManager.cancel(operation);
		}
		// The service stops only if no newer start has come in, and START_NOT_STICKY means it is
		// not restarted after the process is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * The interval of a preferences_value_* string; any other value counts as 3 hours, the summary
	 * Settings shows for it.
	 */
	private long getInterval(String value) {
		int[] values = { R.string.preferences_value_30_minutes, R.string.preferences_value_1_hour,
				R.string.preferences_value_2_hours, R.string.preferences_value_3_hours,
				R.string.preferences_value_4_hours, R.string.preferences_value_5_hours,
				R.string.preferences_value_6_hours, R.string.preferences_value_7_hours,
				R.string.preferences_value_8_hours, R.string.preferences_value_9_hours,
				R.string.preferences_value_10_hours, R.string.preferences_value_11_hours,
				R.string.preferences_value_12_hours, R.string.preferences_value_1_day,
				R.string.preferences_value_2_days };
		long[] intervals = { 30 * MINUTE, HOUR, 2 * HOUR, 3 * HOUR, 4 * HOUR, 5 * HOUR, 6 * HOUR,
				7 * HOUR, 8 * HOUR, 9 * HOUR, 10 * HOUR, 11 * HOUR, 12 * HOUR, 24 * HOUR, 48 * HOUR };
		// values and intervals are parallel arrays, so values[i] pairs with intervals[i]; an empty
		// or unmatched text falls through to 3 hours.
		for (int i = 0; i < values.length; i++) {
			if (value.equals(getString(values[i]))) {
				return intervals[i];
			}
		}
		return 3 * HOUR;
	}
}

/*
 * Schedules script functions to run after a delay using exact alarm-clock alarms. When the
 * broadcast arrives, it takes a brief wake lock and passes the function name to the app
 * controller. scheduleAlarm puts the name into an intent aimed at this receiver, and onReceive
 * reads it back from the FUNC extra. The static wake lock is shared with the messaging service,
 * which also calls acquireWakeLock.
 */
package com.rennevan;

import app.account.AppController;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Receives alarms scheduled with setAlarmClock() and calls the matching function in the script.
 * It also acquires a short wake lock.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Read each time a lock is created; the application's onCreate overwrites it for branded
	 * packages.
	 */
	public static String wakeLockTag = "FieldlyPro";
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Schedule a script function to be called after a delay.
	 * @param when delay in seconds from now
	 */
	public static void scheduleAlarm(String func, int when) {
		Context appContext = BaseApplication.getInstance().getApplicationContext();
		AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

		// Android 12 / API 31 requires an additional permission for exact alarms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			// Without exact-alarm permission the user is sent to the system settings screen and
			// nothing is scheduled, so the caller has to schedule again after the grant.
			if (!mgr.canScheduleExactAlarms()) {
				Uri uri = Uri.parse("package:com.rennevan");
				Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
				AppController.getInstance().getActivity().startActivity(intent);
				return;
			}
		}

		// Prepare the intent that carries the function name to this receiver.
		Intent intent = BaseActivity.createAlarmIntent(appContext);
		// Giving each function its own data keeps each function's PendingIntent separate, because
		// extras are ignored when intents are matched.
		intent.setData(Uri.parse("http://wwww.fieldly.example/?func=" + Uri.encode(func)));
		intent.putExtra("FUNC", func);

		// Because the request code is the name's hash and FLAG_CANCEL_CURRENT is set, scheduling
		// the same function again replaces its earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, func.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
		// Seconds are widened to long before multiplying; when = 90 fires 90,000 ms after now.
		long triggerTime = System.currentTimeMillis() + when * 1000L;
		mgr.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent), pendingIntent);
	}

	/**
	 * A lock still held is released first, so repeated calls replace the lock rather than stack;
	 * each new lock also times out by itself after 5 seconds.
	 */
	public static void acquireWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

		Context appContext = BaseApplication.getInstance().getApplicationContext();
		PowerManager pm = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
		wakeLock.acquire(5000);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without extras carry no function name and are ignored.
		if (intent.getExtras() == null) {
			return;
		}

		String func = intent.getExtras().getString("FUNC");

		if (func != null) {

			acquireWakeLock();

			// Relay to the script function.
			AppController.getInstance().callScriptFunction(func, false);
		}

	}

}

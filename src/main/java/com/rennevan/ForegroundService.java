/*
 * Runs a foreground service that hosts motion and location monitors, selected by the motion.period
 * and location.callback settings. Static helpers decide whether to start it. Every start delivers
 * onStartCommand, which compares the settings with the running monitors and starts or stops each
 * one. It holds a partial wake lock while any monitor runs and stops the service when none does.
 * disableMonitoring clears both settings and then starts the service, so an instance that is
 * already running can shut itself down.
 */
package com.rennevan;

import app.account.AppController;
import app.account.LocationReporter;
import app.account.MotionDetector;
import app.account.SettingsStore;
import app.form.FormListener;
import app.form.MessageType;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.resources.ResourceHelper;

/**
 * Foreground service for motion and location monitoring.
 */
public class ForegroundService extends Service {

	private static String notificationChannelId = "channelForeground";

	private MotionDetector motionMonitor;
	private LocationReporter locationMonitor;
	private PowerManager.WakeLock wakeLock;

	private static boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) BaseApplication.getInstance().getApplicationContext()
			.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts the service when it is running already or when motion or location monitoring is set.
	 */
	public static void startServiceIfNeeded() {

		if (!AppController.getInstance().isLoggedIn()) {
			return;
		}

		SettingsStore settings = AppController.getSettingsManager();
		int motionPeriod = settings.getIntSetting("motion.period", 0);

		String locationCallback = settings.getSettingOrDefault("location.callback", "");

		// A running service is started again even with monitoring off, so onStartCommand can stop
		// monitors that are no longer wanted.
		if (!isServiceRunning(ForegroundService.class) && motionPeriod == 0 && locationCallback.length() == 0) {
			return;
		}

		startService("");
	}

	private static void createNotificationChannel2(Context context) {

		CharSequence channelName = "ForegroundChannel";
		int importance = NotificationManager.IMPORTANCE_HIGH;
		// Recreated on every start; the system keeps a single channel per id.
		NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	private void acquireWakeLock() {
		// An already held lock is kept, so each service instance holds at most one.
		if ( wakeLock != null ) {
			return;
		}

		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// No timeout: the lock stays held until releaseWakeLock runs, from onStartCommand or
		// onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fieldly:Accel");
		wakeLock.acquire();
	}

	private static void startService(String func) {

		Context ctx = BaseApplication.getInstance().getApplicationContext();
		Intent meIntent = new Intent(ctx, ForegroundService.class);
		meIntent.putExtra("FUNC", func);

		// The channel has to exist before onCreate posts the service notification on it.
		createNotificationChannel2(ctx);
		// A service started this way has to call startForeground soon after, which onCreate does.
		ctx.startForegroundService(meIntent);
	}

	public static void disableMonitoring() {
		AppController.getSettingsManager().putSetting("motion.period", "0");
		AppController.getSettingsManager().putSetting("location.callback", "");

		startServiceIfNeeded();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
			.setContentTitle("Fieldly")
			.setTicker("Fieldly Service")
			.setContentText("Location & Motion monitoring")
			.setSmallIcon(ResourceHelper.serviceNotificationIcon)
			.setOngoing(true)
			.build();

		try {
			// Uses id 888 with the location type; if the platform refuses, the error is shown on
			// the current form when one exists.
			startForeground(888, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } catch (Exception e) {
			FormListener controller = AppController.getInstance().getState();
			if (controller != null) {
				controller.showMessage("Cannot Start Foreground Service.", MessageType.ERROR);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops both monitors and releases the lock so none of them outlives the service.
		if (motionMonitor != null) {
			motionMonitor.stop();
			motionMonitor = null;
		}

		if (locationMonitor != null) {
			locationMonitor.stopUpdates();
			locationMonitor = null;
		}

		releaseWakeLock();
	}

	/**
	 * Starts or stops the monitors according to the settings, and stops the service when none is running.
	 */
	@Override
	public int onStartCommand(Intent meIntent, int flags, int startId) {

		SettingsStore store = AppController.getSettingsManager();
		int sampleRate = store.getIntSetting("motion.period", 0);

		String locationCallback = store.getSettingOrDefault("location.callback", "");

		// Motion monitoring starts once; later starts with a positive period leave the running
		// monitor untouched, so a new period applies only after a stop at 0.
		if (sampleRate > 0 && motionMonitor == null) {
			motionMonitor = new MotionDetector(this);
			motionMonitor.start(1);

		} else if (sampleRate == 0 && motionMonitor != null) {
			motionMonitor.stop();
			motionMonitor = null;
		}

		if (locationCallback.length() > 0 && locationMonitor == null) {
			// With location.callback set and location.period unset, updates start with the rate
			// 240 and that callback; a later period change does not restart a running monitor.
			int locationRate = store.getIntSetting("location.period", 240);
			locationMonitor = new LocationReporter(this);
			locationMonitor.startUpdates(locationRate, locationCallback);

		} else if (locationCallback.length() == 0 && locationMonitor != null) {
			locationMonitor.stopUpdates();
			locationMonitor = null;
		}

		// While a monitor is running, keep the CPU awake.
		if (locationMonitor != null || motionMonitor != null) {
			acquireWakeLock();
			// START_STICKY asks the system to recreate the service after it is killed, and the
			// settings are then read again here.
			return START_STICKY;
		}

		// With no monitor left, the lock is released, the notification removed and the service
		// stopped.
		releaseWakeLock();
		stopForeground(true);
		stopSelf();

		return START_STICKY;
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}

/*
 * Drives the signed-in app through notifications, push messages, alarms, the boot receiver, the
 * accelerometer and the fused location callback under Robolectric. Each path must end in a script
 * call that shows up on screen or in a setting. Every test starts from launchWithBell, which
 * clears the loader cache, installs the Bell script on the fake server and grants it to the first
 * account before signing in. Bell.show changes the visible title and list, which waitForScreen
 * polls for. Bell.ring writes the setting rang, which waitForSetting polls for. The @After method
 * stops the harness, so each test builds a fresh one.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.RemoteMessage;
import com.rennevan.BaseActivity;
import com.rennevan.BootReceiver;
import com.rennevan.FcmListenerService;
import com.rennevan.ForegroundService;

import app.account.AppController;
import start.AppHarness;

// Jobs 34-36: notifications and push, timers and boot, location and motion monitoring.
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

	/** A test app whose functions the notifications, timers, tags and beacons call */
	static final String BELL = "Config.appid = \"Bell\";\nConfig.version = \"1\";\nConfig.title = \"Bell\";\n"
			+ "var Bell = {};\n"
			+ "function main() { Bell.show(\"Bell home\"); }\n"
			+ "Bell.show = function (title) { Toolbar.setTitle(title); List.setEmpty(title); List.show(); };\n"
			+ "Bell.ring = function (what) { Settings.set(\"rang\", what); };\n";

	/** Starts the app with the Bell app given to the demo user, signed in */
	static AppHarness launchWithBell(File serverDir) throws Exception {
		// the loaded apps are kept in a static map that would outlive this test's files
		java.lang.reflect.Field cache = app.library.AppLoader.class.getDeclaredField("cache");
		// The field is private and static, so it is opened by reflection and read with get(null).
		// Without the clear, a Bell script cached under an earlier test's folder would be reused.
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		// The account edit and addApp both happen before signIn, so the account the app signs into
		// already lists bell.
		AppHarness app = new AppHarness(new File("start/data"), serverDir);
		app.server.addApp("bell", BELL, null);
		File file = new File(serverDir, "accounts.json");
		// The first account's apps array gains bell, and the whole file is written back as UTF-8.
		// The file must already exist, because readAllBytes throws otherwise.
		JSONArray accounts = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		accounts.getJSONObject(0).getJSONArray("apps").put("bell");
		Files.write(file.toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
		app.signIn("demo@example.com", "demo123");
		return app;
	}

	/** Waits (up to 15 s) for a setting a background script sets */
	static String waitForSetting(AppHarness app, String key) throws Exception {
		// 75 tries of 200 ms give the 15 s bound. The loop stops early once the setting is
		// non-null, and a null return means it never appeared.
		for (int i = 0; i < 75 && AppController.getSettingsManager().getSetting(key) == null; i++) app.act("wait 200");
		return AppController.getSettingsManager().getSetting(key);
	}

	/** Waits (up to 15 s) for the screen to show a text; the screen */
	static String waitForScreen(AppHarness app, String text) throws Exception {
		// Polls the same way, 75 times 200 ms. It returns the last screen even when the text never
		// showed, so callers assert contains on it and get the screen text in the failure message.
		for (int i = 0; i < 75 && !app.screen().contains(text); i++) app.act("wait 200");
		return app.screen();
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private File serverDir;
	/**
	 * The Robolectric application, used for system services and for the shadow's record of started
	 * activities and services.
	 */
	private Application context;

	@Before
	public void launch() throws Exception {
		context = RuntimeEnvironment.getApplication();
		serverDir = tmp.newFolder("server");
		app = launchWithBell(serverDir);
	}

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Reads every notification posted so far from the shadow NotificationManager. The list grows
	 * over a test, so the counts below are cumulative.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Delivers an intent the way the running activity would receive one; quiet then lets pending
	 * work finish before the screen is read.
	 */
	private void open(Intent intent) throws Exception {
		((BaseActivity) app.activity).onNewIntent(intent);
		app.quiet();
	}

	@Test
	public void notifyAndPushMessagesAndToken() throws Exception {
		// The fourth argument is the script to run on tap. The intent saved in contentIntent is
		// what a tap would send.
		app.act("js App.notify('n1', 'Pump due', 'Check it today', \"Bell.show('From notify')\", '')");
		Notification n = notifications().get(0);
		assertEquals("Pump due", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Check it today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		open(shadowOf(n.contentIntent).getSavedIntent());
		String screen = waitForScreen(app, "From notify");
		assertTrue(screen, screen.contains("From notify"));

		// setupService creates the service through its lifecycle; onMessageReceived is then called
		// directly with a bundle-backed RemoteMessage.
		FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
		Bundle push = new Bundle();
		push.putString("title", "New order");
		push.putString("body", "Order 12");
		push.putString("onclick", "Bell.show('Order 12')");
		service.onMessageReceived(new RemoteMessage(push));
		// Two notifications exist now, n1 and the order. The loop picks the order by title, so
		// list order does not matter.
		assertEquals(2, notifications().size());
		Notification order = null;
		for (Notification each : notifications())
			if ("New order".equals(each.extras.getString(Notification.EXTRA_TITLE))) order = each;
		open(shadowOf(order.contentIntent).getSavedIntent());
		screen = waitForScreen(app, "Order 12");
		assertTrue(screen, screen.contains("Order 12"));

		// a message for the page now showing refreshes it instead of notifying
		service.onMessageReceived(new RemoteMessage(push));
		app.quiet();
		// The count staying at 2 is how the test tells a refresh from a new notification.
		assertEquals(2, notifications().size());

		// a message with only a function calls it in the background
		Bundle call = new Bundle();
		// With no title or body, the only visible effect is the setting rang, and the count stays
		// at 2.
		call.putString("onclick", "Bell.ring('pushed')");
		service.onMessageReceived(new RemoteMessage(call));
		assertEquals("pushed", waitForSetting(app, "rang"));
		assertEquals(2, notifications().size());

		// The new token reaches the server only through sync; it is read back from the first
		// account's gcmid field.
		service.onNewToken("tok-123");
		app.act("js App.sync()");
		String accounts = new String(Files.readAllBytes(new File(serverDir, "accounts.json").toPath()), StandardCharsets.UTF_8);
		assertEquals("tok-123", new JSONArray(accounts).getJSONObject(0).getString("gcmid"));
	}

	@Test
	public void timeoutAlarmAndBootCallback() throws Exception {
		// Exact-alarm scheduling is allowed here; the next test denies it to take the other
		// branch.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// before is taken ahead of the call, so the trigger time minus before is the delay plus
		// the call's own run time: 5 s gives 5000 to 5999 ms.
		long before = System.currentTimeMillis();
		app.act("js App.setTimeout(\"Bell.ring('alarm')\", 5)");
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		long delay = alarm.getTriggerAtMs() - before;
		assertTrue("" + delay, delay >= 5000 && delay < 6000);
		// fireAlarm sends the alarm's pending intent, which must run the stored script and set
		// rang to alarm.
		shadowOf(alarms).fireAlarm(alarm);
		assertEquals("alarm", waitForSetting(app, "rang"));

		// The boot callback script is kept as an ordinary setting. The receiver is then called
		// directly with ACTION_BOOT_COMPLETED, and the activity intent it starts is delivered
		// through open to run the script.
		app.act("js Settings.set('boot.callback', \"Bell.show('After boot')\")");
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(context).getNextStartedActivity();
		assertNotNull(start);
		open(start);
		String screen = waitForScreen(app, "After boot");
		assertTrue(screen, screen.contains("After boot"));
	}

	@Test
	public void timeoutWithoutExactAlarmsAsksForThePermission() throws Exception {
		// With exact alarms denied, no alarm is scheduled. The next started activity is the system
		// screen that asks for the permission.
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		app.act("js App.setTimeout(\"Bell.ring('alarm')\", 5)");
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		Intent ask = shadowOf(context).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, ask.getAction());
	}

	@Test
	public void motionMonitoringAndSharedLocation() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow SensorManager first, so the service finds one
		// when it starts.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		app.act("js Settings.set('motion.period', '5')");
		// Setting motion.period starts ForegroundService, but Robolectric only records the intent.
		// The test builds the service from that intent and runs onCreate and onStartCommand, after
		// which exactly one listener is registered.
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
		ServiceController<ForegroundService> motion = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// Values 1, 2, 3 give a magnitude of sqrt(1 + 4 + 9) = sqrt(14) ≈ 3.7417, which the alert
		// shows as motion.value with the state move.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1, 2, 3}).build());
		app.act("js App.alert('motion ' + Settings.get('motion') + ' ' + Settings.get('motion.value'))");
		assertTrue(app.screen(), waitForScreen(app, "[dialog]\nmotion move 3.7417\n").contains("[dialog]\nmotion move 3.7417\n"));
		app.act("back");
		// The identical reading, sent a second time, is reported as still.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1, 2, 3}).build());
		app.act("js App.alert('motion ' + Settings.get('motion'))");
		assertTrue(app.screen(), waitForScreen(app, "[dialog]\nmotion still\n").contains("[dialog]\nmotion still\n"));
		app.act("back");
		// a cleared period turns motion monitoring off
		app.act("js Settings.set('motion.period', '')");
		assertFalse(app.screen(), app.screen().contains("[dialog]"));
		// A second start command is delivered to the running service, and after it no sensor
		// listener remains.
		motion.startCommand(0, 2);
		assertEquals(0, shadowOf(sensors).getListeners().size());

		// location monitoring: each location the fused provider reports is kept and calls the callback
		app.act("back", "js Settings.set('location.callback', \"Bell.ring('moved')\")");
		ForegroundService service = Robolectric.buildService(ForegroundService.class, shadowOf(context).getNextStartedService())
				.create().startCommand(0, 1).get();
		// locationMonitor and its locationCallback are private, so they are read by reflection.
		// The callback is then driven with a one-location result in place of the fused provider.
		Object reporter = ReflectionHelpers.getField(service, "locationMonitor");
		assertNotNull(reporter);
		Location here = new Location("fused");
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		// The time is in epoch milliseconds.
		here.setTime(1700000000000L);
		((LocationCallback) ReflectionHelpers.getField(reporter, "locationCallback"))
				.onLocationResult(LocationResult.create(Arrays.asList(here)));
		assertEquals("moved", waitForSetting(app, "rang"));
		app.act("js App.alert('at ' + Settings.getLocation())");
		// Settings.getLocation joins latitude and longitude with a comma: 48.85,2.35.
		assertTrue(app.screen(), app.screen().contains("at 48.85,2.35"));
		app.act("back");
		// the service destroyed, its reporter asks the provider for no more locations
		List<LocationCallback> removed = new java.util.ArrayList<>();
		// The reporter's client is replaced so that removeLocationUpdates records its callback.
		// Returning null is enough, since the test reads only the list.
		ReflectionHelpers.setField(reporter, "locationClient", new FusedLocationProviderClient(context) {
			@Override
			public Task<Void> removeLocationUpdates(LocationCallback callback) {
				removed.add(callback);
				return null;
			}
		});
		service.onDestroy();
		// Exactly one removal shows that onDestroy unregistered the callback once.
		assertEquals(1, removed.size());

		// a shared location goes to the user's location setting, synced up; unsharing clears it
		app.server.putRow("c1", "system.settings", new JSONObject().put("id", "location.Demo User").put("value", ""));
		app.act("js App.sync()", "js Settings.set('location.share', '1')");
		// saveLocation takes latitude,longitude, a millisecond time and a third value, all as
		// strings. With sharing at 1, the next sync writes 48.85,2.35 to the server row.
		AppController.getInstance().saveLocation("48.85,2.35", "1700000000000", "3");
		app.act("js App.sync()");
		assertEquals("48.85,2.35", app.server.getRow("c1", "system.settings", "location.Demo User").getString("value"));
		// Setting share to 0 and syncing empties the row instead of deleting it, so getString
		// reads an empty string.
		app.act("js Settings.set('location.share', '0')", "js App.sync()");
		assertEquals("", app.server.getRow("c1", "system.settings", "location.Demo User").getString("value"));
	}
}

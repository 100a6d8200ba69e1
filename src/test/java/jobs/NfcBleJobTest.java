/*
 * Runs the app's NFC, Bluetooth LE, torch and launcher-badge jobs under Robolectric, driving each
 * through scripts sent with app.act and checking the Android shadows underneath. Each test first
 * starts the app from a fresh temporary server folder and stops it afterwards. NFC tests must call
 * withNfc before anything else, because the app starts on a device without NFC. Tags reach the app
 * through onNewIntent, and beacons through the shadow scanner's registered callback. Results come
 * back through the screen text or through Settings values the scripts print with App.alert.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Parcelable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.account.AppController;
import app.account.NfcTagWriter;
import app.nfc.AdapterReaderModeController;
import app.nfc.ReaderModeOptions;
import start.AppHarness;

// Jobs 37-39: NFC tags, BLE beacons, flashlight and launcher badge.
@RunWith(RobolectricTestRunner.class)
public class NfcBleJobTest {

	/**
	 * Holds the "server" folder each launch creates; JUnit deletes it after every test, so no test
	 * sees another's data.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private Application context;

	@Before
	public void launch() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Uses the same launch as BackgroundJobTest; the Bell.show and Bell.ring calls and the
		// "rang" setting read below rely on what that launch sets up.
		app = BackgroundJobTest.launchWithBell(tmp.newFolder("server"));
	}

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * A device with NFC: the app's NFC service was made at start without the feature, so it gets
	 * an adapter and the app a new tag writer
	 */
	private NfcAdapter withNfc() throws Exception {
		// The feature has to be on before getNfcAdapter runs, or the framework would find no NFC
		// hardware and return no adapter.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// Clears the framework's one-time init flag, so the next call checks the feature again
		// instead of reusing the state cached at start.
		ReflectionHelpers.setStaticField(NfcAdapter.class, "sIsInitialized", false);
		NfcAdapter adapter = ReflectionHelpers.callStaticMethod(NfcAdapter.class, "getNfcAdapter",
				ClassParameter.from(Context.class, context));
		// Puts the new adapter into the NfcManager the app's context hands out, so code that asks
		// the system service gets this adapter.
		ReflectionHelpers.setField(context.getSystemService(NfcManager.class), "mAdapter", adapter);
		// The controller's private tag writer was built while there was no NFC, so it is replaced
		// by reflection with one built now.
		Field writer = AppController.class.getDeclaredField("nfcTagWriter");
		writer.setAccessible(true);
		writer.set(AppController.getInstance(), new NfcTagWriter(context));
		// Enabled last, once the adapter is wired in; writeNfcWithNfcTurnedOff turns it off again
		// after this.
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	/**
	 * Builds a Tag through the framework's hidden createMockTag, with the given id bytes, an empty
	 * technology list, no extras and a zero handle, so the tag offers no technology at all.
	 */
	private static Tag tag(byte... id) {
		return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(android.os.Bundle[].class, new android.os.Bundle[0]),
				ClassParameter.from(long.class, 0L));
	}

	@Test
	public void writeNfcThenATagOpensItsPage() throws Exception {
		NfcAdapter adapter = withNfc();
		app.act("js App.writeNfc(\"Bell.show('Tag page')\")");
		assertTrue(app.screen(), app.screen().contains("Hold the back of your device over the tag to write"));
		// Writing is armed by foreground dispatch on the current activity, so the adapter must
		// name that same activity object.
		assertSame(app.activity, shadowOf(adapter).getEnabledActivity());
		// Closes the "hold the device" prompt, so the next screen checks see only what the tag
		// produces.
		app.act("back");
		// the tag held to the device: this mock tag has no NDEF technology to take the link
		((com.rennevan.BaseActivity) app.activity).onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag((byte) 1)));
		// Waits until the app's queued work is done before the screen is read.
		app.quiet();
		assertTrue(app.screen(), app.screen().contains("Tag doesn't appear to support NDEF format."));
		app.act("back");

		// a tag carrying a web link without a function opens nothing
		String before = app.screen();
		((com.rennevan.BaseActivity) app.activity).onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag((byte) 2))
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(NdefRecord.createUri("https://www.example.com/"))}));
		app.quiet();
		// The URI has no func query parameter, so the screen must stay exactly as it was before
		// the intent.
		assertEquals(before, app.screen());

		// a tag carrying a written link opens its page, and its id is told to the scripts
		Uri link = new Uri.Builder().scheme("https").authority("www.tags.example").appendQueryParameter("func", "Bell.show('Tag page')").build();
		NdefMessage message = new NdefMessage(new NdefRecord[] {NdefRecord.createUri(link)});
		((com.rennevan.BaseActivity) app.activity).onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag((byte) 0x0A, (byte) 0xBC))
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message}));
		// Polls, because opening the page runs a script asynchronously after onNewIntent returns.
		String screen = BackgroundJobTest.waitForScreen(app, "Tag page");
		assertTrue(screen, screen.contains("Tag page"));
		app.act("js App.alert('uid ' + Settings.get('nfc.uid'))");
		// The id bytes 0x0A, 0xBC must show up as "0ABC": two upper-case hex digits per byte, with
		// the leading zero kept.
		assertTrue(app.screen(), app.screen().contains("uid 0ABC"));
	}

	@Test
	public void writeNfcWithNfcTurnedOff() throws Exception {
		NfcAdapter adapter = withNfc();
		// The adapter exists but is off, so the app must ask the user to turn NFC on and must not
		// arm foreground dispatch.
		shadowOf(adapter).setEnabled(false);
		app.act("js App.writeNfc(\"Bell.show('Tag page')\")");
		assertTrue(app.screen(), app.screen().contains("Please enable NFC in the Android Settings!"));
		assertNull(shadowOf(adapter).getEnabledActivity());
	}

	@Test
	public void readerModeController() throws Exception {
		NfcAdapter adapter = withNfc();
		List<Tag> found = new ArrayList<>();
		AdapterReaderModeController controller = new AdapterReaderModeController(adapter);
		// The 250 ms presence-check delay should reach the adapter as a reader-mode extra, and
		// found::add is the tag callback.
		controller.enableReaderMode(app.activity, new ReaderModeOptions().setPresenceCheckDelay(250), found::add);
		assertTrue(shadowOf(adapter).isInReaderMode());
		assertEquals(250, shadowOf(adapter).getReaderModeExtras().getInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY));
		Tag tag = tag((byte) 7);
		// The shadow calls the reader callback at once, so found already holds the tag when the
		// next line runs.
		shadowOf(adapter).dispatchTagDiscovered(tag);
		assertEquals(1, found.size());
		assertSame(tag, found.get(0));
		// Turning reader mode off through the same controller must leave the adapter out of reader
		// mode.
		controller.disableReaderMode(app.activity);
		assertFalse(shadowOf(adapter).isInReaderMode());
	}

	@Test
	public void broadcastAndScanBeacons() throws Exception {
		// All three runtime permissions are granted up front, so neither broadcast nor scan stops
		// to ask for one.
		shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The shadow adapter starts off, and the app only advertises or scans while it is on.
		adapter.enable();
		// App.broadcast with text starts advertising and sets bluetooth.broadcasting to "1"; the
		// alert reads that value back.
		app.act("js App.broadcast('gate 4')", "js App.alert('on air ' + Settings.get('bluetooth.broadcasting'))");
		assertTrue(app.screen(), app.screen().contains("on air 1"));
		// An empty text stops advertising, which brings the setting back to "0".
		app.act("back", "js App.broadcast('')", "js App.alert('on air ' + Settings.get('bluetooth.broadcasting'))");
		assertTrue(app.screen(), app.screen().contains("on air 0"));
		app.act("back");

		app.act("js App.scanBeacons('Bell.ring')");
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		// Scanning must register exactly one callback; the result below goes to that callback.
		assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
		// another device's beacon: service data 0xfff0 carrying "gate 7"
		byte[] bytes = {9, 0x16, (byte) 0xf0, (byte) 0xff, 'g', 'a', 't', 'e', ' ', '7'};
		// ScanRecord.parseFromBytes is hidden, so it is called by reflection to build the record a
		// real scan would deliver.
		ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, bytes));
		// Signal strength -60 and timestamp 0 are arbitrary; only the device and the record matter
		// to the app.
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0);
		// Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
		shadowOf(scanner).getScanCallbacks().iterator().next().onScanResult(1, result);
		// The beacon's text should reach the Bell.ring function named in scanBeacons;
		// waitForSetting polls until "rang" holds it.
		assertEquals("gate 7", BackgroundJobTest.waitForSetting(app, "rang"));

		// An empty function name stops the scan, which must unregister the callback.
		app.act("js App.scanBeacons('')");
		assertEquals(0, shadowOf(scanner).getScanCallbacks().size());
	}

	@Test
	public void broadcastWaitsForTheBluetoothPermission() throws Exception {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		adapter.enable();
		app.act("js App.broadcast('gate 4')", "js App.alert('on air ' + Settings.get('bluetooth.broadcasting'))");
		// No permission is granted yet, so advertising must not start; the app asks instead.
		assertTrue(app.screen(), app.screen().contains("on air 0"));
		// Request code 333 is the code the app used; the result below must carry the same code for
		// the app to match it.
		assertEquals(333, shadowOf(app.activity).getLastRequestedPermission().requestCode);
		app.act("back");
		// The shadow grant comes first, so a permission check made while the app handles the
		// result already sees the grant.
		shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
		app.activity.onRequestPermissionsResult(333, new String[] {Manifest.permission.BLUETOOTH_CONNECT},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// The app resumes the waiting broadcast as queued work, so it is drained before the
		// setting is read.
		app.quiet();
		app.act("js App.alert('on air ' + Settings.get('bluetooth.broadcasting'))");
		assertTrue(app.screen(), app.screen().contains("on air 1"));
	}

	@Test
	public void scanWaitsForTheBluetoothPermissionTheAppDeclares() throws Exception {
		((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
		app.act("js App.scanBeacons('Bell.ring')");
		// Only the first permission of the app's request is checked.
		String asked = shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0];
		// the system asks the user only for what the manifest declares
		String[] declared = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// A permission missing from the manifest would be refused without the user ever seeing a
		// prompt, so the scan would never start.
		assertTrue(asked, java.util.Arrays.asList(declared).contains(asked));
	}

	@Test
	public void flashlightAndLauncherBadge() throws Exception {
		CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		// Camera "0" has no flash and camera "1" has one, so the torch must go to the first camera
		// that reports FLASH_INFO_AVAILABLE.
		CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(front).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", front);
		shadowOf(cameras).addCamera("1", back);
		// Called with no argument, flashlight toggles: on, then off.
		app.act("js App.flashlight()");
		assertTrue(shadowOf(cameras).getTorchMode("1"));
		app.act("js App.flashlight()");
		assertFalse(shadowOf(cameras).getTorchMode("1"));
		// With true the torch goes on whatever its state was.
		app.act("js App.flashlight(true)");
		assertTrue(shadowOf(cameras).getTorchMode("1"));

		// Setting badge.number makes the app send a badge broadcast with that count.
		app.act("js Settings.set('badge.number', '7')");
		Intent badge = null;
		// Keeps the last badge intent sent, so an earlier count cannot pass the checks.
		for (Intent i : shadowOf(context).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) badge = i;
		assertNotNull(badge);
		assertEquals(7, badge.getIntExtra("badge_count", 0));
		// The package name is the app's own, so the launcher badges this app's icon.
		assertEquals("com.rennevan", badge.getStringExtra("badge_count_package_name"));
	}
}

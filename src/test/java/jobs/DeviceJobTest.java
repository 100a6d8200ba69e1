/*
 * Runs page scripts that reach device services and checks what they did through Robolectric's
 * shadows: values read back from an alert, intents taken from the application's started-activity
 * queue, and the text-to-speech, speech recognizer and audio manager shadows. alert runs an
 * expression through App.alert, waits for the dialog and cuts out its text, while nextStarted
 * empties the started-intent queue and gives the last one. Some tests reach static fields of the
 * app's classes by reflection, to give the geocoder an answer or to read the audio player's web
 * view. Each test signs in first, so scripts run on a signed-in page.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import app.account.AddressLookup;
import app.account.AppController;
import start.AppHarness;

// Jobs 31-33: Settings and device facts, communication intents, speech and audio, as a page's
// script calls them.
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness app;
	private Application context;

	@Before
	public void launch() throws Exception {
		context = RuntimeEnvironment.getApplication();
		app = new AppHarness(new File("start/data"), tmp.newFolder("server"));
		app.signIn("demo@example.com", "demo123");
	}

	@After
	public void stop() {
		app.stop();
	}

	/** The text of the alert a page shows for a script expression, then closes it */
	private String alert(String expression) throws Exception {
		app.act("js App.alert(" + expression + ")");
		// Up to 20 waits of 200 ms for the dialog to show.
		for (int i = 0; i < 20 && !app.screen().contains("[dialog]\n"); i++) app.act("wait 200");
		String screen = app.screen();
		assertTrue(screen, screen.contains("[dialog]\n"));
		app.act("back");
		// The text sits between the 9-character "[dialog]\n" header and the "\nOK\n" of the
		// button, so a message holding "\nOK\n" itself would be cut there.
		return screen.substring(screen.indexOf("[dialog]\n") + 9, screen.indexOf("\nOK\n"));
	}

	/**
	 * Empties the queue and gives the last intent, or null when none was started; tests call it
	 * once first so earlier intents don't count.
	 */
	private Intent nextStarted() {
		Intent intent, last = null;
		while ((intent = shadowOf(context).getNextStartedActivity()) != null) last = intent;
		return last;
	}

	@Test
	public void settingsAndDeviceFacts() throws Exception {
		app.act("js Settings.getAddress('48.85,2.35')"); // the geocoder is made on first use
		// AddressLookup keeps its geocoder in a static field; after the first use made it, its
		// shadow is given one address for every location lookup.
		Field field = AddressLookup.class.getDeclaredField("geocoder");
		field.setAccessible(true);
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "1 Main St, Springfield");
		shadowOf((Geocoder) field.get(null)).setFromLocation(Arrays.asList(address));

		app.act("js Settings.set('my.key', '42')");
		// Values are joined with "|" and split with limit -1, which keeps empty trailing fields,
		// so all 14 positions exist.
		String[] v = alert("[Settings.get('my.key'), Settings.get('device.connected'), Settings.isOnline(), Settings.get('device.battery'),"
				+ " Settings.getCountry(), Settings.getLanguage(), Settings.getDeviceType(), Settings.isTablet(), Settings.get('device.cache'),"
				+ " Settings.getDistanceTo('48.85,2.35', '48.86,2.35'), Settings.getAddress('39.78,-89.65'), Settings.get('unset.key', 'dflt'),"
				+ " Settings.get('unset.key'), Settings.getVersion()].join('|')").split("\\|", -1);
		assertEquals("42", v[0]);
		assertEquals("1", v[1]);
		assertEquals("true", v[2]);
		assertTrue(v[3], v[3].matches("-?\\d+"));
		assertEquals("US", v[4]);
		assertEquals("en", v[5]);
		assertEquals("phone", v[6]);
		assertEquals("false", v[7]);
		assertTrue(v[8], v[8].matches("\\d+"));
		// 0.01 degrees of latitude at the same longitude is about 6371 km × 0.01 × π/180 ≈ 1111.95
		// m, shown rounded as 1112.
		assertEquals("1112", v[9]);
		assertEquals("1 Main St, Springfield", v[10]);
		assertEquals("dflt", v[11]);
		assertEquals("the default is kept", "dflt", v[12]);
		assertEquals("1.0", v[13]);
		// A value set from script is read back on the Java side, so both use the same settings.
		assertEquals("42", AppController.getSettingsManager().getSetting("my.key"));
	}

	/** A geocoder without a backend service: its lookups give null */
	@Implements(Geocoder.class)
	public static class ShadowGeocoderWithoutBackend {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return null;
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowGeocoderWithoutBackend.class)
	public void addressAndLocationWithoutAGeocoderBackend() throws Exception {
		ReflectionHelpers.setStaticField(AddressLookup.class, "geocoder", null); // made with this test's shadow
		try {
			// Both lookups give empty text, so only the brackets and the separator remain.
			assertEquals("[|]", alert("'[' + Settings.getAddress('48.85,2.35') + '|' + Settings.getLocation('1 Main St') + ']'"));
		} finally {
			// The field is static and outlives the test, so it is reset again so the next test
			// builds a geocoder with its own shadow.
			ReflectionHelpers.setStaticField(AddressLookup.class, "geocoder", null);
		}
	}

	@Test
	public void communicationIntents() throws Exception {
		// With the phone feature and the call permission both present, App.call starts its intent
		// at once.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
		nextStarted();
		// Each case is the script call, the expected action and the expected data; the map address
		// is percent-encoded into a geo query.
		String[][] cases = {
				{"App.call('5551234')", Intent.ACTION_CALL, "tel:5551234"},
				{"App.sms('5551234')", Intent.ACTION_VIEW, "sms:5551234"},
				{"App.whatsapp('5551234')", Intent.ACTION_SENDTO, "smsto:5551234"},
				{"App.skype('bob')", Intent.ACTION_VIEW, "skype:bob?call"},
				{"App.web('example.com')", Intent.ACTION_VIEW, "http://example.com"},
				{"App.video('abc')", Intent.ACTION_VIEW, "vnd.youtube:abc"},
				{"App.map('1 Main St')", Intent.ACTION_VIEW, "geo:0,0?q=1%20Main%20St"}};
		for (String[] c : cases) {
			app.act("js " + c[0]);
			Intent intent = nextStarted();
			assertNotNull(c[0], intent);
			assertEquals(c[0], c[1], intent.getAction());
			assertEquals(c[0], c[2], String.valueOf(intent.getData()));
		}
	}

	@Test
	public void callWithoutPhoneFeatureOrPermission() throws Exception {
		// Without the phone feature, App.call shows the number with a message and starts nothing.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		nextStarted();
		app.act("js App.call('5551234')");
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\n5551234 / This device has no phone feature.\n"));
		assertNull(nextStarted());
		app.act("back");

		// with the phone feature, the call waits for the permission the user then grants
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		app.act("js App.call('5551234')");
		assertNull(nextStarted());
		// 888 is the request code the call asks permission with; a granted answer with that code
		// must then start the call.
		assertEquals(888, shadowOf(app.activity).getLastRequestedPermission().requestCode);
		shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
		app.activity.onRequestPermissionsResult(888, new String[] {Manifest.permission.CALL_PHONE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", String.valueOf(call.getData()));
	}

	@Test
	public void speechAudioAndDictation() throws Exception {
		TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance(); // the app's speaker
		// The init listener is called with SUCCESS here; only then is the speaker's language
		// checked.
		shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, shadowOf(voice).getCurrentLanguage()); // the speaker's "en-US"
		app.act("js App.speak('hello')");
		assertEquals("hello", shadowOf(voice).getLastSpokenText());
		app.act("js App.speakNotif('meeting at noon', 'en')");
		assertEquals("meeting at noon", shadowOf(voice).getLastSpokenText());

		app.act("js App.tts('hi there')");
		// App.tts makes its own TextToSpeech, the newest instance, whose init is triggered
		// separately before it speaks.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		app.quiet();
		assertEquals("hi there", shadowOf(tts).getLastSpokenText());

		assertEquals("false", alert("App.isPlaying()"));
		app.act("js App.play('https://example.com/Tracks/A.mp3')");
		assertEquals("true", alert("App.isPlaying()"));
		// The player keeps a static WebView; the HTML it loaded must hold the track's URL in
		// quotes.
		WebView audio = ReflectionHelpers.getStaticField(app.speech.AudioPlayer.class, "webView");
		assertTrue(shadowOf(audio).getLastLoadData().data.contains("\"https://example.com/Tracks/A.mp3\""));
		app.act("js App.sound('beep')");

		// dictation: the prompt is spoken, then the recognizer listens and its text goes to the script
		shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The callback script reads the recognized text as this.value.
		app.act("js App.listen('App.alert(this.value)', 'Say the note')");
		assertEquals("Say the note", shadowOf(voice).getLastSpokenText());
		// Ending the prompt's utterance is what lets the recognizer start.
		shadowOf(voice).getUtteranceProgressListener().onDone("");
		app.quiet();
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotNull(recognizer);
		Bundle results = new Bundle();
		// The recognizer's result list holds one candidate, the text the alert must show.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("buy milk")));
		shadowOf(recognizer).triggerOnResults(results);
		app.quiet();
		assertTrue(app.screen(), app.screen().startsWith("[dialog]\nbuy milk\n"));

		// listening that times out with no speech unmutes the sound too
		app.act("back", "js App.listen('App.alert(this.value)', '')");
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Listening mutes the music stream; a timeout with no speech must unmute it.
		assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
		assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
	}
}

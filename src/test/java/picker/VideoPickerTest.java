/*
 * Checks that starting a video recording first asks for the camera permission, and launches the
 * capture only after the grant. Both the permission request and the capture use request code 102.
 * ExternalPicker.onPermissionGranted picks up the recording that was held back. The activity and
 * the application come from Robolectric and get no app setup.
 */
package picker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import app.picker.ExternalPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

// App.shareVideo: the camera permission is asked first, the recording comes back through
// ExternalPicker.handleResult (code 102).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPickerTest {

	@Test
	public void recordsAfterThePermission() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// "Site walk" and 30 are passed through, and 30 comes back below as the duration limit in
		// seconds.
		VideoPicker.start(activity, "Site walk", 30);
		assertEquals(102, shadow.getLastRequestedPermission().requestCode);
		// Only the permission request runs, no recording yet.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
		// Only one activity was started, so the queue is now empty.
		assertNull(shadow.getNextStartedActivityForResult());

		// The shadow grant has to come before onPermissionGranted, in case the picker checks the
		// permission again before recording.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ExternalPicker.onPermissionGranted(activity);
		ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
		assertEquals(102, capture.requestCode);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		assertEquals(30, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		// The recording is written to this output URI, so the picker must supply one.
		Uri video = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(video);
	}
}

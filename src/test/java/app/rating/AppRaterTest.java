/*
 * Drives the rate prompt through its apprater shared preferences. launchedBefore seeds the launch
 * count and first-launch time, then maybeShowRatePrompt runs once. Each test checks that the
 * launch is counted and that the prompt shows or stays away depending on elapsed days. Tapping No
 * Thanks must close the dialog and set the flag that stops later prompts.
 */
package app.rating;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Job 3: the rate prompt, built through AlertDialog.Builder, shows its title and three buttons.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppRaterTest {

	/**
	 * commit writes the counters synchronously, so they are stored before maybeShowRatePrompt
	 * reads them. The theme is set so the appcompat dialog can be inflated on this activity.
	 */
	private Activity launchedBefore(long launches, long firstLaunch) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		act.setTheme(com.rennevan.R.style.AppTheme);
		act.getSharedPreferences("apprater", 0).edit()
				.putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();
		return act;
	}

	@Test
	public void fifthLaunchAfterThreeDaysShowsPromptAndNoThanksEndsIt() {
		// Four earlier launches plus this one make five, and the first launch lies four days back,
		// past the three days the test name gives.
		Activity act = launchedBefore(4, System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
		AppRater.maybeShowRatePrompt(act);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate Rennevan", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		assertEquals("Rate Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("No Thanks", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		// performClick only queues the dismissal on the main looper. Idling it runs the dismissal
		// before isShowing is checked.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		SharedPreferences prefs = act.getSharedPreferences("apprater", 0);
		assertTrue(prefs.getBoolean("dontshowagain", false));
		// The prompt showing does not stop the count: 4 becomes 5.
		assertEquals(5, prefs.getLong("launch_count", 0));
	}

	@Test
	public void noPromptBeforeThreeDays() {
		// Nine earlier launches make ten, so the count alone would allow the prompt. Only the
		// two-day age, under three, keeps it away.
		Activity act = launchedBefore(9, System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
		AppRater.maybeShowRatePrompt(act);
		assertNull(ShadowDialog.getLatestDialog());
		// The launch is counted even with no prompt: 9 becomes 10.
		assertEquals(10, act.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
	}
}

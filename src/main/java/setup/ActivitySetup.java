/*
 * Holds the step an activity runs before super.onCreate, applying the theme its window is built
 * from.
 */
package setup;

import android.app.Activity;

import com.rennevan.R;

/**
 * Work an activity needs before its super.onCreate.
 */
public abstract class ActivitySetup {

	/**
	 * Sets the app theme, which the window and the action bar are built from in super.onCreate.
	 */
	public static void prepare(Activity activity) {
		activity.setTheme(R.style.AppTheme);
	}
}

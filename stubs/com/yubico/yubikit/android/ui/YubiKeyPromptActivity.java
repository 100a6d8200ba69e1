// Stand-in for yubikit-android's YubiKeyPromptActivity (the android module is not served by the
// registries): the screen that waits for a YubiKey. Only h is called (from PromptCallback): the
// step run when the action on the key is done, which runs the completion on the activity's thread.
package com.yubico.yubikit.android.ui;

import android.app.Activity;

public class YubiKeyPromptActivity extends Activity {

	/** Runs onDone on the activity's UI thread; result is the action's result (may be null). */
	public static void h(YubiKeyPromptActivity activity, Runnable onDone, Object result) {
		activity.runOnUiThread(onDone);
	}
}

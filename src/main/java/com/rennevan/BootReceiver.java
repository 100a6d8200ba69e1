/*
 * On reboot, builds a launch intent for BaseActivity from the stored boot.callback function, and
 * the activity's intent handling then opens that function's page.
 */
package com.rennevan;

import app.account.AppController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot Receiver. Called when a phone reboots.
 * Opens the function stored in the boot.callback setting, if any.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String url = AppController.getSettingsManager().getSetting("boot.callback");

		// With no stored callback nothing is launched.
		if (url != null) {
			// Call my activity when boot is completed.
			Intent newIntent = BaseActivity.createLaunchIntent(context, url, null);
			// Needed because a receiver context has no task to start an activity into.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}
	}
}

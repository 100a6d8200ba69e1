/*
 * Sets up process-wide state before any activity or receiver runs. It exposes itself as a static
 * singleton, starts the Maps SDK, and applies per-package branding to static fields of other
 * classes. It then creates the app controller. Branding has to run before those components read
 * the fields it changes.
 */
package com.rennevan;

import app.account.AppController;

import auth.AzureLogin;

import notifications.NotificationHandler;

import rennevan.download.HttpDownloader;

import app.resources.ResourceHelper;

import android.app.Application;
import android.os.StrictMode;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

public class BaseApplication extends Application implements OnMapsSdkInitializedCallback {

	private static BaseApplication instance;

	public AppController controller;

	/**
	 * Constructor is always called first, before onCreate
	 */
	public BaseApplication() {
		// Set in the constructor so getInstance already works for code that runs during onCreate,
		// such as the controller created there.
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onMapsSdkInitialized(MapsInitializer.Renderer state) {

		// Both renderers are accepted without further action.
		switch (state) {
		case LATEST:
			break;
		case LEGACY:
			break;
		}
	}

	private static void applyYellowBranding() {
		FcmListenerService.appSource = "brightline";
		NotificationHandler.brandKey = "brightline";
		AlarmReceiver.wakeLockTag = "Brightline";
		HttpDownloader.appName = "Brightline";
		AzureLogin.configResId = ResourceHelper.yellowBrandAuthConfig;
		ResourceHelper.defaultColorHex = "#F2B143";
	}

	private static void applyNoRatingBranding() {
		FcmListenerService.appSource = "northgate";
		NotificationHandler.brandKey = "northgate";
		AlarmReceiver.wakeLockTag = "Northgate";
		HttpDownloader.appName = "Northgate";
		AzureLogin.configResId = ResourceHelper.noRatingBrandAuthConfig;
		BaseActivity.ratePromptEnabled = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize with the latest version.
		MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

		String packageName = getApplicationContext().getPackageName();

		// Any other package name keeps the defaults declared in each class.
		if (packageName.equals("com.rennevan.novade")) {
			applyNoRatingBranding();
		} else if (packageName.equals("com.rennevan.kynection")) {
			applyYellowBranding();
		}

		// Replace the VM policy with an empty one.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		// Created last, after branding and the VM policy are in place.
		controller = new AppController(this);
	}

}

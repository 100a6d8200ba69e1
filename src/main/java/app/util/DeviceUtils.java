/*
 * Static helpers for reading device state and performing device actions. Helpers that need no
 * activity go through the application context from BaseApplication, while UI actions take an
 * activity or ask AppController for the current one. Two pieces of static state are kept:
 * tabletState, filled by refreshTabletState, and torchOn, the last state setTorch applied.
 */
package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.rennevan.BaseApplication;

import java.util.Locale;

import app.account.AppController;

/** Device facts (size class, locale, battery, lock) and device actions (messages, sound, torch). */
public abstract class DeviceUtils {

	/** 0 for a phone, 1 for a tablet (smallest width of 600dp or more); set by refreshTabletState. */
	public static int tabletState = 0;

	/**
	 * The last state setTorch applied, not read back from the camera; toggleTorch flips this
	 * value.
	 */
	private static boolean torchOn = false;

	/**
	 * The application context keeps no activity alive when the helpers below use it.
	 */
	private static Context appContext() {
		return BaseApplication.getInstance().getApplicationContext();
	}

	public static void refreshTabletState() {
		Configuration config = appContext().getResources().getConfiguration();
		// Until this runs, tabletState stays 0 and every device counts as a phone; a smallest
		// width of 411dp gives 0, and 800dp gives 1.
		tabletState = config.smallestScreenWidthDp >= 600 ? 1 : 0;
	}

	public static boolean isTablet() {
		return tabletState != 0;
	}

	public static boolean isPhoneLayout() {
		return tabletState == 0;
	}

	/** A short message at the bottom of the activity, or a toast when the context is no activity. */
	public static void showSnackbar(Context context, String message) {
		// A Snackbar needs a view to attach to, so any context other than an activity with a
		// content view gets a toast instead.
		if (context instanceof Activity) {
			View root = ((Activity) context).findViewById(android.R.id.content);
			if (root != null) {
				Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
				return;
			}
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** A message box with an OK button. */
	public static void showMessage(Activity activity, String message) {
		// A null listener on OK just closes the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static String generateId() {
		return IdUtils.generateId();
	}

	/** Two-letter language code of the device, such as "en". */
	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/** Two-letter country code of the device, in capitals, such as "US". */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}

	public static int getBatteryLevelPercent() {
		// Registering a null receiver returns the last sticky battery broadcast without
		// registering anything, so nothing needs unregistering.
		Intent battery = appContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) return -1;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// -1 means unknown; otherwise integer division is used, so level 3 of scale 4 gives 75.
		if (level < 0 || scale <= 0) return -1;
		return level * 100 / scale;
	}

	public static boolean isPluggedIn() {
		Intent battery = appContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// EXTRA_PLUGGED is 0 on battery and non-zero for any charger type; a missing broadcast
		// counts as unplugged.
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	/** 1 when the screen is protected by a PIN, pattern or password, else 0. */
	public static int getScreenLockState() {
		KeyguardManager keyguard = (KeyguardManager) appContext().getSystemService(Context.KEYGUARD_SERVICE);
		return keyguard != null && keyguard.isDeviceSecure() ? 1 : 0;
	}

	public static String getDeviceDescription() {
		return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public static String getWebViewVersion() {
		PackageInfo info = WebView.getCurrentWebViewPackage();
		// Empty when no WebView package is available.
		return info != null ? info.versionName : "";
	}

	/** Name of the first Google account on the device, or "" when there is none. */
	public static String getGoogleAccountName() {
		Account[] accounts = AccountManager.get(appContext()).getAccountsByType("com.google");
		// Only accounts of the "com.google" type are asked for, and the first one returned is
		// taken.
		return accounts.length > 0 ? accounts[0].name : "";
	}

	/**
	 * Plays the raw resource of that name, or else the default sound of the device: the alarm
	 * sound for "alarm", the ringtone for "ringtone", and the notification sound otherwise.
	 */
	public static void playSound(String name) {
		Context context = appContext();
		// getIdentifier returns 0 when no raw resource has that name, and a null name skips the
		// lookup; "ding" with a matching raw file plays that file.
		int rawId = name == null ? 0 : context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (rawId != 0) {
			// create returns null when the resource cannot be played, which falls through to the
			// default sounds.
			MediaPlayer player = MediaPlayer.create(context, rawId);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Releasing on completion frees the player, since no reference to it is
						// kept.
						mp.release();
					}
				});
				player.start();
				return;
			}
		}
		// A raw resource named "alarm" or "ringtone" is played first, so these names reach the
		// defaults only when no such resource exists.
		int type = "alarm".equals(name) ? RingtoneManager.TYPE_ALARM
				: "ringtone".equals(name) ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION;
		Uri uri = RingtoneManager.getDefaultUri(type);
		// A device without a default of that type gives a null uri and no sound.
		Ringtone ringtone = uri != null ? RingtoneManager.getRingtone(context, uri) : null;
		if (ringtone != null) ringtone.play();
	}

	/** Keeps the screen of the current activity on, or lets it turn off again. */
	public static void setKeepScreenOn(boolean on) {
		Context context = AppController.getInstance().getActivity();
		// Nothing happens when there is no current activity.
		if (!(context instanceof Activity)) return;
		if (on)
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void toggleTorch() {
		// Flips the remembered state, not the one the camera reports.
		setTorch(!torchOn);
	}

	/** Turns the flash of the first camera that has one on or off. */
	public static void setTorch(boolean on) {
		CameraManager cameras = (CameraManager) appContext().getSystemService(Context.CAMERA_SERVICE);
		try {
			// Only the first camera that reports a flash is switched; cameras without
			// FLASH_INFO_AVAILABLE are passed over.
			for (String id : cameras.getCameraIdList()) {
				Boolean hasFlash = cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (Boolean.TRUE.equals(hasFlash)) {
					cameras.setTorchMode(id, on);
					// torchOn changes only after setTorchMode returns; if the camera call throws,
					// it keeps its old value.
					torchOn = on;
					return;
				}
			}
		} catch (CameraAccessException e) {
			e.getMessage();
		}
	}
}

/*
 * Serves settings and device facts to scripts as strings. get() first checks a fixed set of
 * reserved keys and answers them from device helpers, motion and Bluetooth state, accounts, or the
 * static public href; every other key falls back to the settings manager. set() routes a few
 * reserved keys to their owners and stores the rest. It then starts the foreground service, or
 * clears the shared location, when certain keys change.
 */
package rennevan.core.scripting;

import auth.AccountStore;
import app.account.AddressLookup;
import app.account.AppController;
import app.account.BeaconAdvertiser;
import app.account.MotionDetector;
import app.account.NfcTagWriter;
import app.account.GeoUtils;
import app.data.LocalDataStore;
import app.storage.FileUtils;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import app.account.ServerUrls;
import ui.widget.UiUtils;
import rennevan.download.HttpDownloader;

import android.webkit.JavascriptInterface;

import com.rennevan.BaseApplication;
import com.rennevan.ForegroundService;

class JSSettings {
  private static final String BLUETOOTH_BROADCASTING = "bluetooth.broadcasting";
  private static final String BLUETOOTH_ENABLED = "bluetooth.enabled";
  private static final String NFC_UID = "nfc.uid";
  private static final String DEVICE_CONNECTED = "device.connected";
  private static final String DEVICE_PLUGGED = "device.plugged";
  private static final String DEVICE_ISSECURE = "device.secure";
  private static final String DEVICE_BATTERY = "device.battery";
  private static final String DEVICE_MODEL = "device.model";
  private static final String DEVICE_COUNTRY = "device.country";
  private static final String DEVICE_USERAGENT = "device.useragent";
  private static final String DEVICE_WEBVIEW = "device.webview";
  private static final String DEVICE_CACHE = "device.cache";
  /**
   * Static, so every instance shares it. It is held only in memory and is never written to the
   * settings store.
   */
  private static String sPublicHref = "";

  private LocalDataStore mDatabase;

  public static final String EXTERNAL_NAME = "external.name";
  public static final String MOTION = "motion";
  public static final String MOTION_DATE = "motion.date";
  public static final String MOTION_VALUE = "motion.value";

  public JSSettings(LocalDataStore database) {
    this.mDatabase = database;
  }

  @JavascriptInterface
  public String get(String key) {
    // Reserved keys are matched first and never reach the settings manager, so a value stored
    // under one of these names is never returned by get.
    if ("user.accounts".equals(key)) {
      return AccountStore.getAccountNames();
    } else if ("public.href".equals(key)) {
      return sPublicHref;
    }
    else if (EXTERNAL_NAME.equals(key)) {
      return AccountStore.getPref(key);
    }
    else if (DEVICE_CACHE.equals(key)) {
      final long cacheSize = FileUtils.getStorageSize();
      return NumberUtils.longToString(cacheSize);
    }
    else if (DEVICE_CONNECTED.equals(key)) {
      final boolean connected = HttpDownloader.isNetworkAvailable();
      // Boolean facts come back as "1" or "0", not "true" or "false".
      return connected ? "1" : "0";
    }
    else if (DEVICE_PLUGGED.equals(key)) {
      final boolean isPlugged = DeviceUtils.isPluggedIn();
      return isPlugged ? "1" : "0";
    }
    else if (DEVICE_ISSECURE.equals(key)) {
      return String.valueOf(DeviceUtils.getScreenLockState());
    }
    else if (DEVICE_BATTERY.equals(key)) {
      return String.valueOf(DeviceUtils.getBatteryLevelPercent());
    }
    else if (DEVICE_MODEL.equals(key)) {
      return DeviceUtils.getDeviceDescription();
    }
    else if (DEVICE_COUNTRY.equals(key)) {
      return DeviceUtils.getCountryCode();
    }
    else if (DEVICE_USERAGENT.equals(key)) {
      return String.valueOf(HttpDownloader.buildUserAgent());
    }
    else if (DEVICE_WEBVIEW.equals(key)) {
      return DeviceUtils.getWebViewVersion();
    }
    else if (MOTION.equals(key)) {
      return MotionDetector.getMotionState();
    }
    else if (MOTION_DATE.equals(key)) {
      return MotionDetector.getLastMotionTime();
    }
    else if (MOTION_VALUE.equals(key)) {
      return MotionDetector.getMagnitude();
    }
    else if (NFC_UID.equals(key)) {
      return NfcTagWriter.lastTagId;
    } else if (BLUETOOTH_ENABLED.equals(key)) {
      boolean enabled = BeaconAdvertiser.isBluetoothEnabled();
      return enabled ? "1" : "0";
    } else if (BLUETOOTH_BROADCASTING.equals(key)) {
      boolean enabled = BeaconAdvertiser.isAdvertising();
      return enabled ? "1" : "0";
    } else if ("timezone".equals(key)) {
      // The concatenation turns the label into a string, and a null label into "null".
      return "" + DateUtils.getTimezoneOffsetLabel();
    } else if ("token".equals(key)) {
      // The token is always reported as empty here.
      return "";
    }
    // Any key not matched above is read from the settings manager and may be null.
    return AppController.getSettingsManager().getSetting(key);
  }

  @JavascriptInterface
  public String getLocation() {
    String savedLocation = AppController.getSettingsManager().getSetting("location");
    // Returns "" rather than null when no location has been saved.
    return savedLocation != null ? savedLocation : "";
  }

  @JavascriptInterface
  public String getLocation(String address) {
    String geoLocation = AddressLookup.geocodeAddress(address);
    return geoLocation != null ? geoLocation : "";
  }


  @JavascriptInterface
  public String getAddress(String coords) {
    return AddressLookup.reverseGeocode(coords);
  }

  @JavascriptInterface
  public String get(String key, String defValue) {
    // The default is stored only when get returns null. Keys such as "token", or the ones answered
    // with "1"/"0", never return null, so no default is ever written for them.
    String savedValue = get(key);
    if (savedValue == null) {
      AppController.getSettingsManager().putSetting(key, defValue);
      return defValue;
    }
    return savedValue;
  }

  @JavascriptInterface
  public void set(String key, String value) {
    // Only these three keys skip the settings store. "motion.date" ignores value and calls
    // markMotionTime instead.
    if ("public.href".equals(key)) {
      sPublicHref = value;
    } else if (MOTION_DATE.equals(key)) {
      MotionDetector.markMotionTime();
    } else if ("badge.number".equals(key)) {
      AppController.getInstance().updateBadgeCount(value);
    } else {
      AppController.getSettingsManager().putSetting(key, value);
    }

    // These checks run after whichever branch above handled the key, and they call key.equals, so
    // key must not be null.
    if (key.equals("motion.period") || key.equals("location.callback")) {
      ForegroundService.startServiceIfNeeded();
    }

    // Any value other than "1", null included, calls saveLocation with empty values and "0".
    if (key.equals("location.share") && !"1".equals(value)) {
      AppController.getInstance().saveLocation("", "0", "");
    }
  }


  @JavascriptInterface
  public String getEmail() {
    return DeviceUtils.getGoogleAccountName();
  }

  @JavascriptInterface
  public String getPlatform() {
    return "android";
  }

  @JavascriptInterface
  public String getCountry() {
    return DeviceUtils.getCountryCode();
  }

  @JavascriptInterface
  public String getDeviceType() {
    return DeviceUtils.isTablet() ? "tablet" : "phone";
  }

  @JavascriptInterface
  public String getLanguage() {
    return DeviceUtils.getLanguageCode();
  }

  @JavascriptInterface
  public int getOutboxCount() {
    return AppController.getInstance().getPendingCount();
  }

  @JavascriptInterface
  public String getOem() {
    return BaseApplication.getInstance().getApplicationContext().getPackageName();
  }

  @JavascriptInterface
  public String getUsername() {
    // Goes through get; "username" is not a reserved key, so it comes from the settings manager.
    return get("username");
  }

  @JavascriptInterface
  public boolean isOnline() {
    boolean isConnected = HttpDownloader.isNetworkAvailable();
    return isConnected;
  }

  @JavascriptInterface
  public String getVersion() {
    return ServerUrls.getVersionName();
  }

  @JavascriptInterface
  public String getFileUrl(String path) {
    return path;
  }

  @JavascriptInterface
  public boolean isTablet() {
    // True only for a tablet in landscape, whereas getDeviceType ignores orientation.
    boolean isTablet = DeviceUtils.isTablet() && UiUtils.isLandscape();
    return isTablet;
  }

  @JavascriptInterface
  public int getDistanceTo(String coords1, String coords2) {
    return GeoUtils.distanceBetween(coords1, coords2);
  }
}

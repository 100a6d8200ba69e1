/*
 * Builds server endpoint URLs and reads the app's version name. Methods without a parameter append
 * their path to the saved baseurl setting through buildUrl, while those taking a base join the
 * path to the base the caller gives. The version name is cached after the first successful read.
 * normalizePackage lowercases a package name and strips a known prefix.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rennevan.BaseApplication;

public abstract class ServerUrls {

    /** Known server base URLs; the first one is used when no base URL has been saved. */
    public static String[] baseUrls = new String[] {
            "https://s3.cloud.example",
            "https://s2.cloud.example",
            "https://s1.cloud.example",
            "https://s1.mirror.example",
            "https://s2.mirror.example",
            "https://s3.mirror.example",
            "https://s4.mirror.example",
            "https://s5.mirror.example"
    };

    /**
     * Same value as the first entry of baseUrls.
     */
    public static String defaultBaseUrl = "https://s3.cloud.example" ;

    public static String getAppUrl() {
        return buildUrl("/v2/getapp");
    }

    public static String getExportUrl() {
        return buildUrl("/v2/export?a=pdf");
    }


    public static String getDownloadUrl() {
        return buildUrl("/v2/downloadfile");
    }

    public static String getExternalLogonUrl(String base) {
        return base + "/v3/logonexternal";
    }

    public static String getSsoLogonUrl(String base) {
        return base + "/v2/logonsso";
    }

    public static String getLogonUrl(String base) {
        return base + "/v3/logon";
    }


    public static String getPasswordUrl(String base) {
        return base + "/v3/password";
    }

    public static String getRegisterUrl() {
        return buildUrl("/v2/register");
    }

    public static String getSettingsUrl() {
        return buildUrl("/v2/settings");
    }

    public static String getSignupUrl(String base) {
        return base + "/v2/signup";
    }

    public static String getSyncUrl() {
        return buildUrl("/v2/sync");
    }

    public static String getTableUrl() {
        return buildUrl("/v2/table");
    }

    /** Default-base-URL variant of getLogonUrl. */
    public static String getDefaultLogonUrl() {
        return buildUrl("/v3/logon");
    }

    /** Builds a full URL by combining the saved "baseurl" setting with the given
     * endpoint path. Falls back to the first entry of {@link #baseUrls} when the
     * setting is empty. */
    private static String buildUrl(String path) {
        String appBaseUrl = AppController.getSettingsManager().getSettingOrDefault("baseurl", "");
        // An empty setting, which is also the default passed in, selects baseUrls[0]. Paths carry
        // their own leading slash and are appended as they are, with no separator added.
        if (appBaseUrl.length() == 0)
            appBaseUrl = baseUrls[0];
        return appBaseUrl + path;
    }

    public static String getVersionName() {
        // Once cached, the PackageManager is not asked again; a failed lookup returns "error"
        // without caching, so the next call retries.
        if (cachedVersion != null)
            return cachedVersion;

        try {
            Context context = BaseApplication.getInstance();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            cachedVersion = info.versionName;
            return cachedVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return "error";
        }
    }

    /** Cached version name, read once from the PackageManager. */
    private static String cachedVersion;

    public static String getVersionUrl(String base) {
        return base + "/v2/version";
    }

    public static String normalizePackage(String packageName) {
        // Matching ignores case because the name is lowercased first; for example, Uny.Sales
        // becomes sales and System.User.Notes becomes system.notes.
        String defaultPackage = packageName.toLowerCase();
        // Only the first matching prefix, in the order checked here, is handled.
        if (defaultPackage.startsWith("unybiz."))
            return defaultPackage.substring(7);

        if (defaultPackage.startsWith("uny."))
            return defaultPackage.substring(4);

        if (defaultPackage.startsWith("system.user."))
            return defaultPackage.replace("system.user.", "system.");

        return defaultPackage;
    }
}

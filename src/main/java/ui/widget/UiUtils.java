/*
 * Static screen, keyboard and clipboard helpers that share an application context and layout
 * inflater. init must run first: until it does, appContext and inflater are null, and every method
 * that uses them throws NullPointerException. hasSidebar is a global flag that other code sets to
 * make getScreenWidth leave room for the tablet sidebar.
 */
package ui.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.util.DeviceUtils;

public abstract class UiUtils {

    private static LayoutInflater inflater;

    public static boolean hasSidebar = false;
    private static Context appContext;

    public static ImageLoader imageLoader;

    /**
     * Calls the clipboard through reflection, picking the method by the runtime class name of the
     * clipboard service. Any exception on the way, including a null service, gives false and shows
     * no snackbar.
     */
    public static boolean copyToClipboard(Context context, String text) {
        try {
            Object clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE );
            if ("android.text.ClipboardManager".equals(clipboard.getClass().getName())) {
                clipboard.getClass().getMethod("setText", CharSequence.class ).invoke(clipboard,text);
            } else if ("android.content.ClipboardManager".equals(clipboard.getClass().getName()) ) {
                Object clip = Class.forName("android.content.ClipData")
                        .getMethod("newPlainText", CharSequence.class,CharSequence.class)
                        .invoke(null,"My tag", text);
                clipboard.getClass().getMethod("setPrimaryClip",Class.forName("android.content.ClipData")).invoke(clipboard,clip);
            }
            DeviceUtils.showSnackbar(context, "Text Copied");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasTelephony() {
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * For example, a 1920 px wide display on a tablet at density 2 with hasSidebar set gives 1920
     * - 700 = 1220.
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        if (hasSidebar)
            width -= getSidebarWidth();
        return width;
    }

    /**
     * 350 dp on tablets and 0 on phones, so subtracting it on a phone changes nothing.
     */
    public static int getSidebarWidth() {
        return DeviceUtils.isTablet() ? dpToPx(350) : 0;
    }

    public static void init(Context context) {
        // The application context is kept rather than the given one, so the static field does not
        // hold on to a short-lived Activity.
        appContext = context.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader();
    }

    public static boolean isLandscape() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static View inflateLayout(int layout) {
        return inflater.inflate(layout, null);
    }

    /**
     * Adding 0.5 before the cast rounds a positive result to the nearest pixel, for example 56 dp
     * at density 1.5 gives 84.5, truncated to 84.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        int px = (int) ((dp * metrics.density) + 0.5f);
        return px;
    }

    public static void toggleKeyboard(Context context, boolean show, View focusView) {
        if (focusView == null) {
            return;
        }
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            focusView.requestFocus();
            // The keyboard is shown for the view that holds focus after requestFocus, which may be
            // a child of focusView.
            input.showSoftInput(focusView.findFocus(), 0);
        } else {
            input.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
}

/*
 * Keeps at most one AdvertiserSession in a static field and replaces it whenever the requested
 * message changes; an empty message stops advertising. A lazily created BeaconScanner handles
 * scans, and the adapter helpers report Bluetooth state.
 */
package app.account;

import app.bluetooth.BeaconScanner;
import app.bluetooth.AdvertiserSession;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rennevan.BaseActivity;
import com.rennevan.BaseApplication;

/**
 * Starts and stops BLE advertising of a message. On Android 12+ the
 * BLUETOOTH_CONNECT permission is requested first; the message is kept
 * until the request comes back as "authorized".
 */
public abstract class BeaconAdvertiser {

    /**
     * Current advertising session; null when nothing is advertised or no advertiser was available
     * on the last call.
     */
    private static AdvertiserSession session;
    private static String pendingMessage;

    public static void updateAdvertising(String message) {
        // The permission result comes back as the message "authorized", which swaps in the parked
        // message and empties the slot.
        if ("authorized".equals(message)) {
            message = pendingMessage;
            pendingMessage = null;
        }

        BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
        // On API 31 and up, without BLUETOOTH_CONNECT, the message is parked in pendingMessage. The
        // call returns, and a later call with "authorized" resumes it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingMessage = message;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE},
                    333);
            return;
        }
        // With Bluetooth off or no LE advertiser, the session reference is dropped without calling
        // stop.
        BluetoothLeAdvertiser advertiser = getAdvertiser();
        if (advertiser == null) {
            session = null;
            return;
        }

        // A running session stops when the message changed or is now empty. For example,
        // advertising A and then calling with B stops A and starts B, while calling with A again
        // keeps the session.
        if (session != null && (!session.getMessage().equals(message) || message.length() == 0)) {
            session.stop(advertiser);
            session = null;
        }
        if (message.length() > 0 && session == null) {
            session = new AdvertiserSession(message);
            session.start( advertiser);
        }
    }

    private static BluetoothAdapter getAdapter() {
        BluetoothManager bm = (BluetoothManager) BaseApplication.getInstance().getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return bm.getAdapter();
    }

    private static BluetoothLeAdvertiser getAdvertiser() {
        Context c = BaseApplication.getInstance().getApplicationContext();
        BluetoothManager bm = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm == null)
            return null;
        BluetoothAdapter adapter = bm.getAdapter();
        if (adapter == null) return null;
        if (!adapter.isEnabled()) return null;
        return adapter.getBluetoothLeAdvertiser();
    }

    public static boolean isAdvertising() {
        // True only while a session exists and reports that it is advertising.
        return session != null && session.advertising;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private static BeaconScanner scanner;

    /**
     * The scanner is created on first use and then reused for every later message.
     */
    public static void scanBeacons(String action) {
        if (scanner == null) {
            scanner = new BeaconScanner();
        }
        scanner.scan(action);
    }

}

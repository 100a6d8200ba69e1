/*
 * Listens for the beacons of other devices and passes each new message to a script function. scan
 * starts, replaces or stops the single scan. The shared scanCallback reads the current function
 * and the found set, and reports a device and message pair only the first time it is seen. When
 * the scan permission is missing, the request keeps the function in pendingFunction until
 * scan(null) is called again after the permission result.
 */
package app.bluetooth;

import app.account.AppController;
import app.script.JsEncoder;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Scans for the beacons of other devices (see AdvertiserSession) and calls the given script
 * function with each message found, once per device and message. An empty function stops the
 * scan. On API 31 and up, without BLUETOOTH_SCAN, the function is parked and the permission
 * requested (code 444); scan(null) then resumes it.
 */
public class BeaconScanner {

    /**
     * Held only across a permission request. scan(null) takes it and clears it.
     */
    private String pendingFunction;
    /**
     * The function the running scan reports to. It is null when no scan is running, and the
     * callback ignores results while it is null.
     */
    private String function;
    /**
     * Keys are "address|message", so a device that changes its message is reported again. The set
     * is cleared whenever a new scan starts.
     */
    private final HashSet<String> found = new HashSet<>();

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // Results without a scan record or without data under the app's UUID are ignored.
            byte[] data = record == null ? null : record.getServiceData(AdvertiserSession.SERVICE_UUID);
            if (data == null || function == null) {
                return;
            }

            String message = new String(data, StandardCharsets.UTF_8);
            // A device sending "hello" twice gives one call, and "bye" afterwards gives a second.
            if (found.add(result.getDevice().getAddress() + "|" + message)) {
                AppController.getInstance().callScriptFunction(JsEncoder.callWithArg(function, message), false);
            }
        }
    };

    public void scan(String action) {
        if (action == null) {
            // With nothing pending, action becomes null here, and the call only stops a running
            // scan.
            action = pendingFunction;
            pendingFunction = null;
        }

        Activity activity = (Activity) AppController.getInstance().getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
            // The function is parked rather than dropped, so that the permission result can resume
            // it.
            pendingFunction = action;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 444);
            return;
        }

        BluetoothManager bm = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        // With no adapter or Bluetooth off, it returns without starting or stopping anything, so
        // an earlier scan and its function stay as they were.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }

        // A running scan is replaced by the new one, or just stopped for an empty function.
        if (function != null) {
            scanner.stopScan(scanCallback);
            function = null;
        }
        if (action != null && action.length() > 0) {
            function = action;
            // Devices seen by an earlier scan are reported again to the new function.
            found.clear();
            scanner.startScan(scanCallback);
        }
    }
}

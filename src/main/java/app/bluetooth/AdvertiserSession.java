/*
 * Broadcasts one text message as BLE service data and tracks whether that broadcast is on. The
 * session object is the callback itself, so start and stop must be given the same advertiser and
 * stopAdvertising finds this session through it. BeaconScanner reads the same SERVICE_UUID on the
 * receiving side.
 */
package app.bluetooth;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;

/**
 * Advertises one message over BLE, as the service data of the app's own service UUID, until
 * stopped. advertising is true from the advertiser's start success until a failure or stop.
 */
public class AdvertiserSession extends AdvertiseCallback {

    /** The 16-bit service UUID under which the app's beacons carry their message. */
    public static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * Set by the advertiser's callbacks, so right after start it is still false until
     * onStartSuccess arrives.
     */
    public boolean advertising;

    private final String message;

    public AdvertiserSession(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void start(BluetoothLeAdvertiser advertiser) {
        // Non-connectable, balanced mode and medium power, so other devices can only read the
        // message.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setConnectable(false)
                .build();

        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceData(SERVICE_UUID, message.getBytes(StandardCharsets.UTF_8))
                .build();

        advertiser.startAdvertising(settings, data, this);
    }

    public void stop(BluetoothLeAdvertiser advertiser) {
        advertiser.stopAdvertising(this);
        // Cleared at once, without waiting for any callback.
        advertising = false;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        advertising = true;
    }

    @Override
    public void onStartFailure(int errorCode) {
        advertising = false;
    }
}

package app.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeAdvertiser;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// BLE advertising of a message starts and stops.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdvertiserSessionTest {

	@Test
	public void advertisesTheMessageUntilStopped() {
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
		shadowOf(adapter).setEnabled(true);
		BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();

		AdvertiserSession session = new AdvertiserSession("gate 4");
		session.start(advertiser);
		AdvertiseData data = shadowOf(advertiser).getLastAdvertisingData();
		assertArrayEquals("gate 4".getBytes(StandardCharsets.UTF_8), data.getServiceData().get(AdvertiserSession.SERVICE_UUID));

		session.onStartSuccess(null); // the Bluetooth stack reports the start
		assertTrue(session.advertising);

		session.stop(advertiser);
		assertFalse(session.advertising);
	}
}

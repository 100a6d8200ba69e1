package app.play.internal;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A response written through the basement's SafeParcelWriter reads back through the creator.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountAccessorResponseTest {

	@Test
	public void responseSurvivesAParcelRoundTrip() {
		AccountAccessorResponse sent = new AccountAccessorResponse(2, null, new ConnectionResult(4), true, false);
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		AccountAccessorResponse read = (AccountAccessorResponse) AccountAccessorResponse.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(sent, read);
		assertEquals(2, read.versionCode);
		assertEquals(4, read.getConnectionResult().getErrorCode());
		assertNull(read.getAccountAccessor());
	}
}

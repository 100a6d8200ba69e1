package app.play.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the fields written by AccountAccessorResponse.writeToParcel; ids 1 to 5 must stay in step
 * with it.
 */
public final class AccountAccessorResponseCreator implements Parcelable.Creator {
    public AccountAccessorResponseCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a1.b_2.D(parcel);
        // Absent fields default to false, null or 0. A missing field 3 leaves connectionResult
        // null, which equals then dereferences.
        boolean allowAccountAccess = false;
        boolean saveDefaultAccount = false;
        IBinder binder = null;
        U0.a_2 connectionResult = null;
        int versionCode = 0;

        while(parcel.dataPosition() < end) {
            int header = a1.b_2.t(parcel);
            switch(a1.b_2.l(header)) {
            case 1:
                versionCode = a1.b_2.v(parcel, header);
                break;
            case 2:
                binder = a1.b_2.u(parcel, header);
                break;
            case 3:
                connectionResult = (U0.a_2) a1.b_2.e(parcel, header, U0.a_2.CREATOR);
                break;
            case 4:
                allowAccountAccess = a1.b_2.m(parcel, header);
                break;
            case 5:
                saveDefaultAccount = a1.b_2.m(parcel, header);
                break;
            // Unknown ids are skipped, so extra fields from the writer are tolerated.
            default:
                a1.b_2.C(parcel, header);
            }
        }

        a1.b_2.k(parcel, end);
        return new AccountAccessorResponse(versionCode, binder, connectionResult, allowAccountAccess, saveDefaultAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountAccessorResponse[size];
    }
}

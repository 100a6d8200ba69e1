/*
 * Rebuilds an AccountAccessorResponse from the block its writeToParcel produces, mapping ids 1 to
 * 5 to the version, binder, connection result and the two flags.
 */
package app.play.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountAccessorResponseCreator implements Parcelable.Creator {
    public AccountAccessorResponseCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the parcel position where the block ends, and it bounds the loop
        // below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each local holds the value used when its field is absent, so a response written without
        // its binder comes back with a null one.
        boolean allowAccountAccess = false;
        boolean saveDefaultAccount = false;
        IBinder binder = null;
        ConnectionResult connectionResult = null;
        int versionCode = 0;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
            case 1:
                versionCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 2:
                binder = SafeParcelReader.readIBinder(parcel, header);
                break;
            case 3:
                connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                break;
            case 4:
                allowAccountAccess = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 5:
                saveDefaultAccount = SafeParcelReader.readBoolean(parcel, header);
                break;
            default:
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Throws unless reading stopped exactly at the block end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountAccessorResponse(versionCode, binder, connectionResult, allowAccountAccess, saveDefaultAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountAccessorResponse[size];
    }
}

package app.play.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an n_2 from tagged parcel fields. The fields may come in any order, and each id maps to
 * one constructor argument.
 */
public final class ConnectionInfoCreator implements Parcelable.Creator {
    public ConnectionInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a1.b_2.D(parcel);
        // These are the defaults for absent fields: elapsed starts at -1 and all others at 0 or
        // null, so a writer without field 9 yields -1.
        int elapsed = -1;
        int key = 0;
        int resultCode = 0;
        int statusCode = 0;
        int serviceCode = 0;
        String name = null;
        String label = null;
        long startTime = 0L;
        long endTime = 0L;

        while(parcel.dataPosition() < end) {
            int header = a1.b_2.t(parcel);
            // The ids must match the writer; renumbering a case breaks reading parcels from the
            // other side.
            switch(a1.b_2.l(header)) {
            case 1:
                key = a1.b_2.v(parcel, header);
                break;
            case 2:
                resultCode = a1.b_2.v(parcel, header);
                break;
            case 3:
                statusCode = a1.b_2.v(parcel, header);
                break;
            case 4:
                startTime = a1.b_2.y(parcel, header);
                break;
            case 5:
                endTime = a1.b_2.y(parcel, header);
                break;
            case 6:
                name = a1.b_2.f(parcel, header);
                break;
            case 7:
                label = a1.b_2.f(parcel, header);
                break;
            case 8:
                serviceCode = a1.b_2.v(parcel, header);
                break;
            case 9:
                elapsed = a1.b_2.v(parcel, header);
                break;
            // Unknown ids are skipped through C, so a writer with extra fields still parses.
            default:
                a1.b_2.C(parcel, header);
            }
        }

        a1.b_2.k(parcel, end);
        return new n_2(key, resultCode, statusCode, startTime, endTime,
                name, label, serviceCode,
                elapsed);
    }

    @Override
    public final Object[] newArray(int size) {
        return new n_2[size];
    }
}

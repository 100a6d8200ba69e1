package app.play.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an s_2 from tagged parcel fields: ids 1 to 5 are version, two flags, interval and limit.
 */
public final class ServiceConfigCreator implements Parcelable.Creator {
    public ServiceConfigCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel default to 0 or false.
        int version = 0;
        boolean primaryEnabled = false;
        boolean secondaryEnabled = false;
        int interval = 0;
        int limit = 0;
        int end = a1.b_2.D(parcel);

        while(parcel.dataPosition() < end) {
            int header = a1.b_2.t(parcel);
            switch(a1.b_2.l(header)) {
            case 1:
                version = a1.b_2.v(parcel, header);
                break;
            case 2:
                primaryEnabled = a1.b_2.m(parcel, header);
                break;
            case 3:
                secondaryEnabled = a1.b_2.m(parcel, header);
                break;
            case 4:
                interval = a1.b_2.v(parcel, header);
                break;
            case 5:
                limit = a1.b_2.v(parcel, header);
                break;
            default:
                // Unknown ids are skipped, so extra fields from the writer are tolerated.
                a1.b_2.C(parcel, header);
            }
        }

        a1.b_2.k(parcel, end);
        return new s_2(version, primaryEnabled, secondaryEnabled, interval, limit);
    }

    @Override
    public final Object[] newArray(int size) {
        return new s_2[size];
    }
}

/*
 * Rebuilds a ServiceConfig from a SafeParcel block, reading tagged fields up to the block's end
 * and passing the five values to the constructor.
 */
package app.play.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ServiceConfig from tagged parcel fields: ids 1 to 5 are version, two flags, interval and
 * limit.
 */
public final class ServiceConfigCreator implements Parcelable.Creator {
    public ServiceConfigCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every field defaults to zero or false, so an empty block gives ServiceConfig(0, false,
        // false, 0, 0).
        int version = 0;
        boolean primaryEnabled = false;
        boolean secondaryEnabled = false;
        int interval = 0;
        int limit = 0;
        // The returned end is where reading stops, even when the parcel holds more data after the
        // block.
        int end = SafeParcelReader.validateObjectHeader(parcel);

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
            case 1:
                version = SafeParcelReader.readInt(parcel, header);
                break;
            case 2:
                primaryEnabled = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 3:
                secondaryEnabled = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 4:
                interval = SafeParcelReader.readInt(parcel, header);
                break;
            case 5:
                limit = SafeParcelReader.readInt(parcel, header);
                break;
            default:
                // Unknown ids are passed over by their length, so the five known fields are still
                // read when a writer adds more.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Fails the read if the loop stopped anywhere but the block end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceConfig(version, primaryEnabled, secondaryEnabled, interval, limit);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ServiceConfig[size];
    }
}

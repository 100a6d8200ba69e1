/*
 * Builds a ConnectionInfo from a SafeParcel block by reading tagged fields until the block's end
 * position. Each known field goes into a local, and all nine locals are then passed to the
 * constructor in one call.
 */
package app.play.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ConnectionInfo from tagged parcel fields. The fields may come in any order, and each id
 * maps to one constructor argument.
 */
public final class ConnectionInfoCreator implements Parcelable.Creator {
    public ConnectionInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Unlike the other fields, elapsed defaults to -1, so a parcel without field 9 yields -1
        // rather than 0.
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
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
            case 1:
                key = SafeParcelReader.readInt(parcel, header);
                break;
            case 2:
                resultCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 3:
                statusCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 4:
                // Ids 4 and 5 carry 64-bit values while the other numeric ids carry 32-bit ones;
                // each must be read with the same width the writer used.
                startTime = SafeParcelReader.readLong(parcel, header);
                break;
            case 5:
                endTime = SafeParcelReader.readLong(parcel, header);
                break;
            case 6:
                // name and label stay null when their fields are absent.
                name = SafeParcelReader.createString(parcel, header);
                break;
            case 7:
                label = SafeParcelReader.createString(parcel, header);
                break;
            case 8:
                serviceCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 9:
                elapsed = SafeParcelReader.readInt(parcel, header);
                break;
            // Unknown ids are skipped through skipUnknownField, so a writer with extra fields still parses.
            default:
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments are passed in field-id order, 1 through 9.
        return new ConnectionInfo(key, resultCode, statusCode, startTime, endTime,
                name, label, serviceCode,
                elapsed);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionInfo[size];
    }
}

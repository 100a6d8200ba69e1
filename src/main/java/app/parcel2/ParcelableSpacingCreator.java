/*
 * Rebuilds a Spacing from a parcel written in the SafeParcelable layout. The object header gives
 * the position where this object's data ends, and tagged fields are read until that point. Ids 1
 * and 4 are read as ints and ids 2 and 3 as floats, and unknown ids are skipped. A field that
 * never appears keeps its default of zero.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableSpacingCreator implements Parcelable.Creator<Spacing> {
    @Override
    public final Spacing createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int top = 0;
        float left = 0.0f;
        float right = 0.0f;
        int bottom = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 0x1:
                    top = SafeParcelReader.readInt(parcel, header);
                    break;
                case 0x2:
                    left = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 0x3:
                    right = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 0x4:
                    bottom = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the end the header declared, so a malformed
        // parcel fails here instead of leaving the parcel position out of step.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Values go to the constructor in field-id order, 1 to 4.
        return new Spacing(top, left, right, bottom);
    }

    @Override
    public final Spacing[] newArray(int size) {
        return new Spacing[size];
    }
}

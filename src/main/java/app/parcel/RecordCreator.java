/*
 * Rebuilds a DataRecord from its SafeParcel encoding. The object header gives the end position,
 * then each field header is read and routed by field id to the matching variable. The collected
 * values are finally passed to the DataRecord constructor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RecordCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String text=null;
    byte[] bytes=null;
    byte[][] firstArrays=null;
    byte[][] secondArrays=null;
    byte[][] thirdArrays=null;
    byte[][] fourthArrays=null;
    int[] ints=null;
    byte[][] fifthArrays=null;

    // Fields may arrive in any order, and any field id that is not sent leaves its variable null.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);

      switch (SafeParcelReader.getFieldId(header)) {
        case 2:
          text = SafeParcelReader.createString(parcel,header); break;
        case 3:
          bytes = SafeParcelReader.createByteArray(parcel,header); break;
        case 4:
          firstArrays = SafeParcelReader.createByteArrayArray(parcel,header); break;
        case 5:
          secondArrays = SafeParcelReader.createByteArrayArray(parcel,header); break;
        case 6:
          thirdArrays = SafeParcelReader.createByteArrayArray(parcel,header); break;
        case 7:
          fourthArrays = SafeParcelReader.createByteArrayArray(parcel,header); break;
        case 8:
          ints = SafeParcelReader.createIntArray(parcel,header); break;
        case 9:
          fifthArrays = SafeParcelReader.createByteArrayArray(parcel,header); break;
        // Ids outside 2 to 9 are skipped over by their encoded length.
        default:
          SafeParcelReader.skipUnknownField(parcel,header); break;
      }
    }
    // Throws unless reading stopped exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel,end);
    return new DataRecord(text,bytes,firstArrays,secondArrays,thirdArrays,fourthArrays,ints,fifthArrays);
  }

  @Override
  public final Object[] newArray(int size) {
    return new DataRecord[size];
  }
}

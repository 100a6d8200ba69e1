package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelReader;

/**
 * Rebuilds a DataRecord from a parcel that holds an object header followed by tagged fields.
 */
public final class RecordCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectHeader(parcel);
    String text=null;
    byte[] bytes=null;
    byte[][] firstArrays=null;
    byte[][] secondArrays=null;
    byte[][] thirdArrays=null;
    byte[][] fourthArrays=null;
    int[] ints=null;
    byte[][] fifthArrays=null;

    // Fields may arrive in any order, and any field that is absent stays null.
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);

      switch (ParcelReader.getFieldId(header)) {
        case 2:
          text = ParcelReader.createString(parcel,header); break;
        case 3:
          bytes = ParcelReader.createByteArray(parcel,header); break;
        case 4:
          firstArrays = ParcelReader.createByteArrayArray(parcel,header); break;
        case 5:
          secondArrays = ParcelReader.createByteArrayArray(parcel,header); break;
        case 6:
          thirdArrays = ParcelReader.createByteArrayArray(parcel,header); break;
        case 7:
          fourthArrays = ParcelReader.createByteArrayArray(parcel,header); break;
        case 8:
          ints = ParcelReader.createIntArray(parcel,header); break;
        case 9:
          fifthArrays = ParcelReader.createByteArrayArray(parcel,header); break;
        default:
          // Field id 1 and any other unlisted id are skipped, so parcels carrying extra fields
          // still read.
          ParcelReader.skipUnknownField(parcel,header); break;
      }
    }
    // Confirms that reading stopped at the end position recorded by the object header.
    ParcelReader.ensureAtEnd(parcel,end);
    return new DataRecord(text,bytes,firstArrays,secondArrays,thirdArrays,fourthArrays,ints,fifthArrays);
  }

  @Override
  public final Object[] newArray(int size) {
    return new DataRecord[size];
  }
}

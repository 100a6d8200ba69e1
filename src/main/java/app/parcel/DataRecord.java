/*
 * Immutable holder for the fields of one parceled record. The constructor stores each array it is
 * given without copying, so changes the caller later makes to those arrays show through the final
 * fields.
 */
package app.parcel;

/**
 * The record RecordCreator rebuilds from a parcel: a text, a byte array, five groups of byte
 * arrays and an int array. Kind is the marker interface of the CallbackStub classes.
 */
public final class DataRecord {
  public final String text;
  public final byte[] bytes;
  public final byte[][] firstArrays;
  public final byte[][] secondArrays;
  public final byte[][] thirdArrays;
  public final byte[][] fourthArrays;
  public final int[] ints;
  public final byte[][] fifthArrays;

  public DataRecord(String text, byte[] bytes, byte[][] firstArrays, byte[][] secondArrays, byte[][] thirdArrays,
      byte[][] fourthArrays, int[] ints, byte[][] fifthArrays) {
    this.text = text;
    this.bytes = bytes;
    this.firstArrays = firstArrays;
    this.secondArrays = secondArrays;
    this.thirdArrays = thirdArrays;
    this.fourthArrays = fourthArrays;
    this.ints = ints;
    this.fifthArrays = fifthArrays;
  }

  /**
   * A package-private marker with no members.
   */
  interface Kind {}
}

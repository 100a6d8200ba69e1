/*
 * True for two nulls or one shared reference; otherwise defers to x.equals.
 */
package app.parcel;

public abstract class ObjectEquality {
  static boolean equalsSafe(Object x, Object y) {
    return x == y || (x != null && x.equals(y));
  }
}

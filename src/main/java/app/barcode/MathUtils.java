package app.barcode;

/**
 * Math utilities.
 *
 */
public abstract class MathUtils {

  /**
   * This merely rounds its argument to the nearest int, where x.5 rounds up to x+1.
   * Semantics of this shortcut differ slightly from {@link Math#round(float)} in that
   * half rounds down for negative values. -2.5 rounds to -3, not -2.
   *
   * @param d real value to round
   * @return nearest {@code int}
   */
  public static int round(float d) {
    // The cast truncates toward zero, so adding ±0.5 first rounds halves away from zero: 2.5 gives
    // 3, -2.4 gives -2.
    return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
  }

  /**
   * @param aX point A x coordinate
   * @param aY point A y coordinate
   * @param bX point B x coordinate
   * @param bY point B y coordinate
   * @return Euclidean distance between points A and B
   */
  public static float distance(float aX, float aY, float bX, float bY) {
    float xDiff = aX - bX;
    float yDiff = aY - bY;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  /**
   * @param aX point A x coordinate
   * @param aY point A y coordinate
   * @param bX point B x coordinate
   * @param bY point B y coordinate
   * @return Euclidean distance between points A and B
   */
  public static float distance(int aX, int aY, int bX, int bY) {
    int xDiff = aX - bX;
    int yDiff = aY - bY;
    // Squares are taken in int arithmetic, so this holds only while each difference stays below
    // 46341.
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }
  
  /**
   * An empty array sums to 0.
   */
  public static int sum(int[] counters) {
    int sum = 0;
    int length = counters.length;
    for (int i = 0; i < length; i++) {
      sum += counters[i];
    }
    return sum;
  }
  
  
}

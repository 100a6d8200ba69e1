/*
 * Immutable 2D point with float coordinates, exact equality and hashing, and helpers for distance
 * and for ordering three points. orderTriangle uses distance to find the longest side and
 * orientation to choose a consistent winding, and reorders the caller's array in place.
 */
package geometry;

import app.barcode.MathUtils;

public class Point2D
{
  private final float xCoordinate;
  private final float yCoordinate;
  
  public Point2D(float xCoordinate, float yCoordinate) 
  {
    this.xCoordinate = xCoordinate;
    this.yCoordinate = yCoordinate;
  }
  
  /**
   * Twice the signed triangle area: the sign gives the turn direction from p1 through p2 to p3,
   * and 0 means collinear; e.g. (0,0), (1,0), (1,1) gives 0 - (1 * -1) = 1.
   */
  private static float orientation(Point2D p1, Point2D p2, Point2D p3) 
  {
    float x1 = p1.xCoordinate;
    float y1 = p1.yCoordinate;
    float x2 = p2.xCoordinate;
    float y2 = p2.yCoordinate;
    float x3 = p3.xCoordinate;
    float y3 = p3.yCoordinate;
      
    return ((y1 - y2) * (x3 - x2)) - ((y3 - y2) * (x1 - x2));
  }
  
  public static float distance(Point2D p1, Point2D p2)
  {
	float sx = p1.getXCoordinate();
	float sy = p1.getYCoordinate();
	float ex = p2.getXCoordinate();
	float ey = p2.getYCoordinate();
    return MathUtils.distance(sx, sy, ex, ey);
  }
  
  /**
   * Needs at least three entries. The vertex opposite the longest side goes into points[1]; ties
   * favor side 1-2, then side 0-2. The other two go into points[0] and points[2], swapped if
   * needed so orientation(points[0], points[1], points[2]) is not negative.
   */
  public static void orderTriangle(Point2D[] points)
  {
	float d1 = Point2D.distance(points[0], points[1]);
	float d2 = Point2D.distance(points[1], points[2]);
	float d3 = Point2D.distance(points[0], points[2]);
	Point2D a, b, c;
    if ( d2 >= d1 && d2 >= d3){
      a = points[0];
      b = points[1];
      c = points[2];
    }else if (d3 >= d1 && d3 >= d2){
      a = points[1];
      b = points[0];
      c = points[2];
    }else 
    {
      a = points[2];
      b = points[0];
      c = points[1];
    }
    if (Point2D.orientation(b, a, c) < 0) {
      Point2D temp = c;
      c = b;
      b = temp;
    }
    points[0] = b;
    points[1] = a;
    points[2] = c;
  }
  
  public final float getXCoordinate()
  {
    return this.xCoordinate;
  }
  
  public final float getYCoordinate()
  {
    return this.yCoordinate;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    if (obj instanceof Point2D) 
    {
      Point2D other = (Point2D) obj;
      // Exact float comparison with no tolerance.
      return (this.xCoordinate == other.xCoordinate) 
        &&	(this.yCoordinate == other.yCoordinate);
    } 
    else 
    {
      return false;
    }
  }
  
  @Override
  public final int hashCode()
  {
    // Combines the raw bits of both coordinates, weighting x by 31.
    return 31 * Float.floatToIntBits(this.xCoordinate)
      + Float.floatToIntBits(this.yCoordinate);
  }
  
  @Override
  public final String toString()
  {
    return "(" + xCoordinate + "," + yCoordinate + ")" ;
  }
}

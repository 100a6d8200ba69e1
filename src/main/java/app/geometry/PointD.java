/*
 * Immutable point: both coordinates are final and set only by the constructor.
 */
package app.geometry;

/**
 * A point with double coordinates, tested against Bounds.
 */
public class PointD
{
	public final double x;
	public final double y;

	public PointD(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}

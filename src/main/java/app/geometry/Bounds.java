/*
 * Immutable axis-aligned rectangle with a precomputed centre that tests whether points and other
 * rectangles lie inside it or overlap it.
 */
package app.geometry;

public class Bounds
{
	public final double left;
	public final double top;
	public final double right;
	public final double bottom;
	
	public final double centerX;
	public final double centerY;
	
	/**
	 * The arguments come as left, right, top, bottom; contains needs top no greater than bottom.
	 */
	public Bounds(double left, double right, double top, double bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.centerX = (this.left + this.right) / 2;
		this.centerY = (this.top + this.bottom) / 2;
	}
	
	public boolean contains(double x, double y)
	{
		// Edges are inclusive, so bounds 0, 10, 0, 10 contain the point (10, 10).
		return (this.left <= x) && (x <= this.right) && (this.top <= y) && (y <= this.bottom);
	}
	
	public boolean containsBounds(Bounds a)
	{
		// A rectangle sharing an edge with this one still counts as contained.
		return (a.left >= this.left) && (a.right <= this.right) 
			&& (a.top >= this.top) && (a.bottom <= this.bottom);
	}
	
	public boolean containsPoint(PointD a)
	{
		return this.contains(a.x, a.y);
	}
	
	public boolean intersects(double otherLeft, double otherRight, double otherTop, double otherBottom)
	{
		// edges that only touch do not count as intersecting
	    return (otherLeft < this.right) && (this.left < otherRight) && 
	    		(otherTop < this.bottom) && (this.top < otherBottom);
	}
	
	public boolean intersectsBounds(Bounds a)
	{
		return intersects(a.left, a.right, a.top, a.bottom);
	}

}

/*
 * Freehand stroke annotation. The path starts at the construction point, resizeTo appends line
 * segments, and both resizeTo and moveBy recompute bounds from the path's extent. Until the first
 * segment is added, bounds stay at the empty default.
 */
package annotate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/** An arbitrary-path annotation */
class PathAnnotation extends Annotation {

    Path path;
    int lastX, lastY;

    public PathAnnotation(int x, int y, int color, int strokeWidth) {
        path = new Path();
        path.moveTo(x, y);
        this.strokeWidth = strokeWidth;
        this.color = color;

        lastX = x;
        lastY = y;
    }

    @Override
    public void resizeTo(int x, int y) {
        // A move of 1 px or less on both axes is ignored; from (10,10), (11,10) is dropped and
        // (12,10) is appended.
        int maxDelta = Math.max(Math.abs(x - lastX), Math.abs(y - lastY));
        if (maxDelta > 1) {
            path.lineTo(x, y);

            lastX = x;
            lastY = y;

            RectF boundsFloat = new RectF();
            // containsPoint and isTooSmall depend on these bounds following the path's rounded
            // extent.
            path.computeBounds(boundsFloat, false);
            boundsFloat.round(bounds);
        }

    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, p);
    }

    @Override
    public void moveBy(int x, int y) {
        // Overrides the base moveBy because shifting only bounds would leave the drawn path in
        // place.
        path.offset(x, y);

        RectF boundsFloat = new RectF();
        path.computeBounds(boundsFloat, false);
        boundsFloat.round(bounds);
    }

}

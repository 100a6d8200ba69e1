/*
 * Ellipse annotation drawn by dragging from a start point. The start point is fixed as left/top
 * and resizeTo moves the opposite corner, which may cross to the left of or above the start.
 */
package annotate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

class OvalAnnotation extends Annotation {

    public OvalAnnotation(int x, int y, int color, int strokeWidth) {
        bounds.set(x, y, x, y);
        this.strokeWidth = strokeWidth;
        this.color = color;
    }


    @Override
    public void resizeTo(int x, int y) {
        bounds.right = x;
        bounds.bottom = y;
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        p.setStyle(Style.STROKE);

        RectF oval = new RectF();
        // Normalising the corners lets drags up or to the left still draw a correctly ordered
        // oval.
        oval.left = Math.min(bounds.left, bounds.right);
        oval.right = Math.max(bounds.left, bounds.right);
        oval.top = Math.min(bounds.top, bounds.bottom);
        oval.bottom = Math.max(bounds.top, bounds.bottom);
        canvas.drawOval(oval, p);
    }

}

/*
 * Rounded-rectangle annotation drawn by dragging. The construction point stays as left/top, and
 * resizeTo moves the opposite corner, which may cross the start.
 */
package annotate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import ui.widget.UiUtils;

/** A rectangle annotation */
class RectAnnotation extends Annotation {

    public RectAnnotation(int x, int y, int color, int strokeWidth) {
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

        // Corner radius is whatever UiUtils.dpToPx returns for 5.
        int radius = UiUtils.dpToPx(5);
        RectF oval = new RectF();
        // Sorting the edges keeps drags up or to the left drawing a correctly ordered rectangle.
        oval.left = Math.min(bounds.left, bounds.right);
        oval.right = Math.max(bounds.left, bounds.right);
        oval.top = Math.min(bounds.top, bounds.bottom);
        oval.bottom = Math.max(bounds.top, bounds.bottom);
        canvas.drawRoundRect(oval, radius, radius, p);
    }

}

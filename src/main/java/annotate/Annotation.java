package annotate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;

import ui.widget.UiUtils;

/**
 * Base for shapes kept by AnnotationLayer. Hit testing, handle drawing, the size check and moving
 * all work on bounds.
 */
abstract class Annotation {

    int color, strokeWidth;
    Rect bounds = new Rect();

    /** Resize the shape to reach the passed coordinates */
    public void resizeTo(int x, int y) {}

    /** Gets whether the point is inside the bounds of this shape */
    public boolean containsPoint(int x, int y) {
        if (bounds.contains(x,y)) {
            return true;
        }
        return false;
    }

    /** Draws a shape with its desired size */
    public abstract void draw(Canvas canvas, Paint p);

    /** Draws resizing affordances, to be shown when selected */
    public void drawHandles(Canvas canvas) {

        int strokeThickness = UiUtils.dpToPx(1);
        int handleRadius = UiUtils.dpToPx(5);
        Rect b = new Rect(bounds);
        // A negative inset grows the box outward by twice the handle radius on every side, so the
        // handles sit clear of the shape's own stroke.
        b.inset(-2 * handleRadius, -2 * handleRadius);

        Paint p = new Paint();
        p.setColor(0xffffffff);
        p.setStrokeWidth(strokeThickness);
        p.setStyle(Style.STROKE);
        canvas.drawRect(b, p);

        p.setStyle(Style.FILL);
        canvas.drawCircle(b.left,         b.top,         handleRadius, p);
        canvas.drawCircle(b.left,         b.bottom,      handleRadius, p);
        canvas.drawCircle(b.left,         (b.top + b.bottom)/2,      handleRadius, p);
        canvas.drawCircle(b.right,        (b.top + b.bottom)/2,      handleRadius, p);
        canvas.drawCircle(b.right,        b.top,         handleRadius, p);
        canvas.drawCircle(b.right,        b.bottom,      handleRadius, p);
    }

    /** Gets whether the shape is too small */
    public boolean isTooSmall() {
        int min = UiUtils.dpToPx(20);
        // Only shapes under 20dp on both axes count as too small, so a long thin stroke is kept.
        if (bounds.width() < min && bounds.height() < min) {
            return true;
        }
        return false;
    }

    /** Moves the shape by the given amount */
    public void moveBy(int x, int y) {
        if (x != 0 || y != 0) {
            int width = bounds.width(), height = bounds.height();
            // Left and top are shifted first, then the saved width and height are added back, so
            // the size is unchanged.
            bounds.right = (bounds.left = bounds.left + x) + width;
            bounds.bottom = (bounds.top = bounds.top + y) + height;
        }
    }

    /** Recomputes the bounds after the stroke width changed */
    public void remeasure() {}

}

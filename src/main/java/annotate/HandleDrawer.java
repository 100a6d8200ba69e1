/*
 * Draws circular handle buttons with small icons on a canvas. Each handle records its square hit
 * area in bounds as a side effect of drawing, so the area reflects where it was last drawn. Most
 * draw methods first call drawHandleBase, which fills a circle (white when selected, translucent
 * black otherwise) and outlines it in the opposite colour, then draw an icon over it with the same
 * Paint. The caller's Paint is left with whatever colour, style and stroke width the last step
 * set. handleRadius is static and shared by every instance, so it must be set before drawing;
 * while it is 0, handles draw and hit-test as zero size.
 */
package annotate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import app.resources.ResourceHelper;
import ui.widget.UiUtils;

/** Helper that draws arbitrary handles */
class HandleDrawer {

    /** The handle's id */
    int handleId;
    /** The 'is selected' flag */
    boolean selected = false;
    /** The handle's bounds */
    Rect bounds = new Rect();
    /** The handle's icon */
    Bitmap icon;

    public static int handleRadius;

    HandleDrawer(int id) {
        this.handleId = id;
    }

    private void drawHandleBase(Canvas canvas, Paint iconPaint, int cx, int cy) {

        // A square with side 2*handleRadius centred on the handle; with radius 30 at (100,100) it
        // is (70,70,130,130).
        bounds.set(cx-handleRadius, cy-handleRadius, cx + handleRadius, cy+handleRadius);

        // The 0x99 alpha makes the unselected fill translucent black.
        iconPaint.setColor(selected ? 0xffffffff : 0x99000000);
        iconPaint.setStyle(Style.FILL);
        canvas.drawCircle(cx, cy, handleRadius, iconPaint);

        // The outline colour is the inverse of the fill, so the ring stays visible in both states.
        iconPaint.setColor(selected ? 0xff000000 : 0xffffffff);
        iconPaint.setStyle(Style.STROKE);
        iconPaint.setStrokeWidth(2);
        canvas.drawCircle(cx, cy, handleRadius, iconPaint);
    }

    private void drawRoundSquare(Canvas canvas, Paint iconPaint, int cx, int cy) {
        // With radius 30 the square spans 20 px, drawn with 5 px corner radii.
        int s = handleRadius / 3;
        iconPaint.setStyle(Style.STROKE);
        iconPaint.setStrokeWidth(UiUtils.dpToPx(3));
        canvas.drawRoundRect(new RectF(cx-s,cy-s,cx+s,cy+s), 5,5, iconPaint);
    }

    void drawDot(Canvas canvas, Paint iconPaint, int cx, int cy, int color) {
        // Updates the hit area like the other handles but draws only a plain filled circle, with
        // no outline.
        bounds.set(cx-handleRadius, cy-handleRadius, cx + handleRadius, cy+handleRadius);

        iconPaint.setColor(color);
        iconPaint.setStyle(Style.FILL);
        canvas.drawCircle(cx, cy, handleRadius, iconPaint);
    }

    void drawColoredCircle(Canvas canvas, Paint iconPaint, int cx, int cy, int color, int radius) {
        drawHandleBase(canvas, iconPaint, cx, cy);

        iconPaint.setStyle(Style.FILL);
        iconPaint.setColor(color);
        // Only this inner radius goes through UiUtils.dpToPx; handleRadius is used as given.
        canvas.drawCircle(cx, cy, UiUtils.dpToPx(radius), iconPaint);

    }

    void drawDeleteIcon(Canvas canvas, Paint iconPaint, int cx, int cy) {
        drawHandleBase(canvas, iconPaint, cx, cy);
        // Loaded on the first draw and kept for later draws by this instance; if loading returns
        // null, it is tried again on the next draw.
        if (icon == null) {
            icon = ResourceHelper.loadBitmap(ResourceHelper.getWhiteDrawableId("delete"));
        }
        if (icon != null) {
            // Offsets by half the bitmap's size so the icon is centred on the handle.
            canvas.drawBitmap(icon, cx-icon.getWidth()/2, cy-icon.getHeight()/2, iconPaint);
        }
    }

    void drawRotateIcon(Canvas canvas, Paint iconPaint, int cx, int cy) {
        drawHandleBase(canvas, iconPaint, cx, cy);
        if (icon == null) {
            icon = ResourceHelper.loadBitmap(ResourceHelper.getWhiteDrawableId("rotateright"));
        }
        if (icon != null) {
            canvas.drawBitmap(icon, cx-icon.getWidth()/2, cy-icon.getHeight()/2, iconPaint);
        }
    }

    /** draws an O */
    void drawOvalHandle(Canvas canvas, Paint iconPaint, int cx, int cy) {
        drawHandleBase(canvas, iconPaint, cx, cy);
        // With radius 30, s is 15, so the oval is 30 px wide and 15 px tall.
        int s = handleRadius / 2;
        iconPaint.setStyle(Style.STROKE);
        iconPaint.setStrokeWidth(UiUtils.dpToPx(3));
        canvas.drawOval(new RectF(cx-s,cy-s/2,cx+s,cy+s/2), iconPaint);
    }

    /** draws a rounded []*/
    void drawRoundHandle(Canvas canvas, Paint iconPaint, int cx, int y) {
        drawHandleBase(canvas, iconPaint, cx, y);
        drawRoundSquare(canvas, iconPaint, cx, y);
    }

    /** draws a X */
    void drawCross(Canvas canvas, Paint iconPaint, int cx, int cy) {
        drawHandleBase(canvas, iconPaint, cx, cy);
        // Both strokes run corner to corner of a square of half-side s.
        int s = handleRadius / 3;
        iconPaint.setStyle(Style.STROKE);
        iconPaint.setStrokeWidth(UiUtils.dpToPx(3));
        canvas.drawLine(cx-s,cy-s,cx+s,cy+s, iconPaint);
        canvas.drawLine(cx-s,cy+s,cx+s,cy-s, iconPaint);
    }

    /** draws a chevron */
    void drawChevron(Canvas canvas, Paint iconPaint, int cx, int cy) {
        drawHandleBase(canvas, iconPaint, cx, cy);
        // Integer maths: radius 30 gives s = 12; two legs fall from the top point and a crossbar
        // spans the middle.
        int s = handleRadius * 2 / 5;
        iconPaint.setStyle(Style.STROKE);
        iconPaint.setStrokeWidth(UiUtils.dpToPx(3));
        canvas.drawLine(cx,cy-s,cx-s,cy+s, iconPaint);
        canvas.drawLine(cx,cy-s,cx+s,cy+s, iconPaint);
        canvas.drawLine(cx-s/2,cy,cx+s/2,cy, iconPaint);
    }

    /** draws a Dot with a white inner circle */
    void drawFilledDot(Canvas canvas, Paint iconPaint, int cx, int y, int radius) {
        drawHandleBase(canvas, iconPaint, cx, y);

        // The white inner circle is drawn over the base fill.
        iconPaint.setColor(0xffffffff);
        iconPaint.setStyle(Style.FILL);
        canvas.drawCircle(cx, y, UiUtils.dpToPx(radius), iconPaint);
    }

}

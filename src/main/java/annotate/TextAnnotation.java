/*
 * Text label annotation. It starts with 50x20 placeholder bounds at the tap point and draws
 * nothing until text arrives. openEditor shows an input dialog; onValueChosen stores the text,
 * resizes bounds to fit it and redraws the owner's view, while cancelling clears the owner's
 * selection.
 */
package annotate;

import app.account.AppController;
import app.dialogs.TextInputDialog;
import app.dialogs.ValueCallback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import ui.widget.UiUtils;

/** A text annotation */
class TextAnnotation extends Annotation implements ValueCallback {

    String text = null;
    AnnotationLayer owner;

    public TextAnnotation(int x, int y, int color, int strokeWidth, AnnotationLayer owner) {
        this.strokeWidth = strokeWidth;
        this.color = color;
        // The placeholder area lets taps hit-test the label before it has text.
        bounds = new Rect(x, y, x + 50, y + 20);
        this.owner = owner;
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        if (text != null && text.length() != 0) {
            TextPaint tp = new TextPaint();
            tp.setAntiAlias(true);
            // Text size grows with stroke width; stroke width 3 gives UiUtils.dpToPx(10).
            tp.setTextSize(UiUtils.dpToPx((strokeWidth + 2) * 2));
            tp.setColor(color);
            // bounds.bottom is used as the baseline.
            canvas.drawText(text, bounds.left, bounds.bottom, tp);
        }
    }

    @Override
    public void onSelected(String value) {}

    @Override
    public boolean isTooSmall() {
        // Never too small, so commitPending always keeps a new label.
        return false;
    }

    @Override
    public void remeasure() {
        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        tp.setTextSize(UiUtils.dpToPx((strokeWidth + 2) * 2));
        tp.setColor(color);

        Rect r = new Rect();
        tp.getTextBounds(text, 0, text.length(), r);
        // Keeps the top-left corner and sizes bounds to the measured text.
        bounds.right = bounds.left + r.width();
        bounds.bottom = bounds.top + r.height();
        bounds.inset(0,0);
    }

    public void openEditor() {
        AppController ctl = AppController.getInstance();
        // Without an activity no dialog opens and the text stays null.
        if (ctl.getActivity() == null) {
            return;
        }
        TextInputDialog editor = new TextInputDialog(ctl.getActivity(), this);
        editor.prepare("", text==null ? "" : text, (short) 1);
    }

    @Override
    public void onValueChosen(String value) {
        text = value;
        remeasure();
        owner.view.invalidate();
    }

    @Override
    public void onCancelled() {
        owner.clearSelection();
    }

}

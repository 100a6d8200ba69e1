/*
 * Forwards touches that fall outside a dialog's content area to the dialog, turning a lift outside
 * the content into ACTION_OUTSIDE. The content rectangle is the content view's position, offset by
 * the left and top of the bounds given at construction.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        this.left = bounds.left;
        this.top = bounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View contentView = view.findViewById(android.R.id.content);
        int l = this.left + contentView.getLeft();
        int r = contentView.getWidth() + l;
        int t = this.top + contentView.getTop();
        int b = contentView.getHeight() + t;
        RectF contentRect = new RectF(l, t, r, b);
        // Touches inside the content return false, so the view handles them as usual.
        if (contentRect.contains(event.getX(), event.getY())) {
            return false;
        }
        // A copy is changed so the caller's event keeps its own action. Only ACTION_UP is
        // rewritten, and other actions pass through unchanged.
        MotionEvent translatedEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            translatedEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        view.performClick();
        return dialog.onTouchEvent(translatedEvent);
    }
}

/*
 * Blank, disabled, non-focusable TextView with 50dp of bottom padding. obtainView reuses a
 * recycled view only when it is already this class.
 */
package app.listui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ui.widget.UiUtils;

class EmptyTextView extends TextView {
    private EmptyTextView(Context context) {
        super(context);
        setPadding(0, 0, 0, UiUtils.dpToPx(50));
        setEnabled(false);
        setFocusable(false);
        setText("");
    }

    /**
     * Any other recycled view is passed over, and a new instance is built.
     */
    public static View obtainView(Context context, View existingView) {
        if (existingView != null && (existingView instanceof EmptyTextView)) {
            return existingView;
        }
        return new EmptyTextView(context);
    }
}

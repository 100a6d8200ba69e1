/*
 * A white full-size panel with one black 20 sp line of text centered on it, switching between a
 * loading message and a caller-set text.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResourceHelper;
import com.rennevan.R;

public class LoadingView extends LinearLayout {

    private TextView textView;
    /**
     * Last value given to setText, restored when loading ends; before any setText it is null, so
     * the first setLoading(false) shows no text.
     */
    private String text;

    public LoadingView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        textView = new TextView(context);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        setLoading(false);

        super.setBackgroundColor(Color.WHITE);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setGravity(Gravity.CENTER_VERTICAL);
        super.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        super.addView(textView, params);
    }

    /**
     * Switching to loading keeps the stored text, so false brings it back unchanged.
     */
    public void setLoading(boolean b) {
        if (b) {
            textView.setText(ResourceHelper.getStringSafe(R.string.text_loading));
        } else {
            textView.setText(text);
        }
    }

    public void setText(String text) {
        // Null becomes the empty-title resource string, which is also stored for
        // setLoading(false).
        if (text == null) {
            text = ResourceHelper.getStringSafe(R.string.empty_title);
        }
        this.text = text;
        textView.setText(text);
    }
}

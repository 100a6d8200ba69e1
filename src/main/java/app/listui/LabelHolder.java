/*
 * Renders a FormField label as an upper-case tag with a rounded coloured background. A recycled
 * view is reused when its tag holds a LabelHolder; otherwise a new row is inflated and tagged.
 */
package app.listui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class LabelHolder {
    private TextView labelView;

    private LabelHolder(View rootView) {
        this.labelView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
    }

    public static View createView(View existingView, FormField field, String defaultColorName,
            boolean wideSpacing) {
        LabelHolder holder;
        if (existingView == null || !(existingView.getTag() instanceof LabelHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.labelLayout);
            holder = new LabelHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (LabelHolder) existingView.getTag();
        }
        if (wideSpacing) {
            // wideSpacing adds 100 pixels of left and right padding to the whole row.
            existingView.setPadding(100, 0, 100, 0);
        }
        String labelText = field.label != null ? field.label.toUpperCase() : "";
        holder.labelView.setText(labelText);
        // Colour precedence runs from the field's "color" extra, to defaultColorName, to
        // ResourceHelper.getDefaultColor(). Each parse falls back to the previous result.
        int bgColor = ResourceHelper
                .parseColorName(defaultColorName, ResourceHelper.getDefaultColor());
        bgColor = ResourceHelper.parseColorName(field.getExtra("color"), bgColor);
        // Text is black only on the secondary colour; any other background gets white.
        int textColor =
                bgColor == ResourceHelper.getSecondaryColor() ? Color.BLACK : Color.WHITE;
        holder.labelView.setTextColor(textColor);
        holder.labelView.setBackground(ResourceHelper.createRoundedDrawable(bgColor, 8));
        // Padding is applied after setBackground, which can replace padding with the drawable's
        // own.
        int pad = UiUtils.dpToPx(10);
        holder.labelView.setPadding(pad, pad, pad, pad);
        return existingView;
    }
}

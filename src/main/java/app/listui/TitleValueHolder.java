/*
 * Binds a FormField into a title line and a value shown in a rounded, coloured box. createView
 * reuses the holder in a recycled view's tag, or inflates and tags a new one. Each view is hidden
 * when its text is empty. The field's extras choose bold, the colours and left or right alignment.
 */
package app.listui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class TitleValueHolder {
    private TextView titleView;
    private TextView valueView;

    private TitleValueHolder(View rootView) {
        this.titleView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
        this.valueView = (TextView) rootView.findViewById(ResourceHelper.valueTextId);
    }

    public static View createView(View existingView, FormField field) {
        TitleValueHolder holder;
        if (existingView == null || !(existingView.getTag() instanceof TitleValueHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.titleValueLayout);
            holder = new TitleValueHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (TitleValueHolder) existingView.getTag();
        }
        holder.bindItem(field);
        return existingView;
    }

    private void bindItem(FormField field) {
        // getLabelWithTime must not return null, because its length is read next.
        String labelText = field.getLabelWithTime();
        if (labelText.length() > 0) {
            this.titleView.setText(labelText);
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
        boolean isBold = "bold".equals(field.getExtra("font-weight"));
        // The title is always italic.
        this.titleView.setTypeface(null, isBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
        if (!field.isValueEmpty()) {
            this.valueView.setVisibility(View.VISIBLE);
            this.valueView.setText(field.value);
        } else {
            this.valueView.setVisibility(View.GONE);
        }
        // Text defaults to white and the box to the accent colour. A parsable "color" or
        // "background-color" extra replaces either one.
        int textColor = CellStyles.readColor(field, "color", Color.WHITE);
        int bgColor = CellStyles
                .readColor(field, "background-color", ResourceHelper.getAccentColor());
        this.valueView.setTextColor(textColor);
        // The value view's background in the layout must be a GradientDrawable for this call.
        CellStyles.setRoundedBackground(this.valueView, bgColor);
        String align = field.getExtra("text-align");
        // Both views share one LayoutParams, with a 5dp bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only "right" aligns right; a missing or any other value aligns left.
        params.gravity = "right".equals(align) ? Gravity.RIGHT : Gravity.LEFT;
        params.setMargins(0, 0, 0, UiUtils.dpToPx(5));
        this.titleView.setLayoutParams(params);
        this.valueView.setLayoutParams(params);
    }
}

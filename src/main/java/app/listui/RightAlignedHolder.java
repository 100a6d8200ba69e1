/*
 * Binds text rows whose "align" extra is "right"; TextItemHolder.bind hands such items over. bind
 * reuses a view tagged with this holder or inflates the right-aligned layout. bindData shows the
 * label, hiding it when empty, and the display value styled by the "weight" and "color" extras.
 */
package app.listui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import app.form.FormField;
import app.resources.ResourceHelper;
import app.util.EmailValidator;
import ui.widget.UiUtils;

class RightAlignedHolder {
    private TextView title;
    private TextView value;

    private RightAlignedHolder(View view) {
        title = view.findViewById(ResourceHelper.ID_TEXT);
        value = view.findViewById(ResourceHelper.ID_DETAIL);
    }

    public static View bind(View convertView, FormField item) {
        RightAlignedHolder holder;
        View resultView;

        if (convertView == null || !(convertView.getTag() instanceof RightAlignedHolder)) {
            resultView = UiUtils.inflateLayout(ResourceHelper.LAYOUT_TEXT_ITEM_RIGHT);
            holder = new RightAlignedHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (RightAlignedHolder) convertView.getTag();
        }
        holder.bindData(item);
        return resultView;
    }

    /**
     * Black is returned for null, empty and unparseable strings; "#00FF00" parses to green, while
     * "greenish" gives black.
     */
    private static int parseColorOrDefault(String colorString) {
        if (colorString != null && colorString.length() != 0) {
            try {
                return Color.parseColor(colorString);
            } catch (Exception ignored) {
                return Color.BLACK;
            }
        }
        return Color.BLACK;
    }

    private void bindData(FormField item) {
        String labelText = item.getLabelWithTime();
        // getLabelWithTime must not return null here. An empty label hides the title instead of
        // leaving a blank line.
        if (labelText.length() > 0) {
            title.setText(EmailValidator.format(labelText));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // Both are set on every bind, so a recycled row drops an earlier bold.
        int typeface = "bold".equals(item.getExtra("weight")) ? Typeface.BOLD : Typeface.NORMAL;
        int color = parseColorOrDefault(item.getExtra("color"));
        value.setTypeface(null, typeface);
        value.setTextColor(color);
        value.setText(item.getDisplayValue());
    }
}

/*
 * Binds a FormField label into a header row with a divider. A recycled view is reused when its tag
 * holds a HeaderViewHolder; otherwise a new row is inflated and tagged.
 */
package ui.list;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class HeaderViewHolder {
    private View divider;
    private TextView titleView;

    private HeaderViewHolder(View rootView) {
        this.titleView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
        this.divider = rootView.findViewById(ResourceHelper.dividerId);
    }

    /**
     * Returns a new view when existingView is null or tagged by another holder type, and
     * existingView itself otherwise.
     */
    public static View bindRow(View existingView, FormField field, int index) {
        HeaderViewHolder holder;
        if (existingView == null || !(existingView.getTag() instanceof HeaderViewHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.headerRowLayout);
            holder = new HeaderViewHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) existingView.getTag();
        }
        // The first row gets a transparent divider. Other rows get light grey.
        holder.divider.setBackgroundColor(index == 0 ? Color.TRANSPARENT : Color.LTGRAY);
        // A null or empty label hides the title.
        if (field.label == null || field.label.length() <= 0) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(field.label);
        }
        return existingView;
    }
}

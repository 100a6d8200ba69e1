package ui.list;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

import android.view.View;
import android.widget.TextView;

public class HeaderViewHolder {
    private View divider;
    private TextView titleView;

    private HeaderViewHolder(View rootView) {
        this.titleView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
        this.divider = rootView.findViewById(ResourceHelper.dividerId);
    }

    public static View bindRow(View existingView, FormField field, int index) {
        HeaderViewHolder holder;
        // A recycled view is reused only when its tag is this holder type. Otherwise a fresh row
        // is inflated and tagged.
        if (existingView == null || !(existingView.getTag() instanceof HeaderViewHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.headerRowLayout);
            holder = new HeaderViewHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) existingView.getTag();
        }
        // The first row gets a transparent divider. Other rows get opaque light grey (-3355444 is
        // 0xFFCCCCCC).
        holder.divider.setBackgroundColor(index == 0 ? 0 : -3355444);
        // 8 is GONE and 0 is VISIBLE. A null or empty label hides the title.
        if (field.label == null || field.label.length() <= 0) {
            holder.titleView.setVisibility(8);
        } else {
            holder.titleView.setVisibility(0);
            holder.titleView.setText(field.label);
        }
        return existingView;
    }
}

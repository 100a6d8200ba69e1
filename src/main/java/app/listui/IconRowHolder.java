/*
 * Binds a FormField into a row with an optional image, a white title, a count subtitle, an action
 * icon and a rounded coloured background. createView reuses the holder kept in a recycled view's
 * tag; otherwise it inflates the row layout and tags it. The image, icon and count each hide their
 * view when the field has no data for them.
 */
package app.listui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class IconRowHolder {
    public ImageView actionIcon;
    private ImageView iconView;
    private TextView subtitleView;
    private TextView titleView;

    private IconRowHolder(View rootView) {
        this.iconView = (ImageView) rootView.findViewById(ResourceHelper.imageId);
        this.titleView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
        this.subtitleView = (TextView) rootView.findViewById(ResourceHelper.subtitleTextId);
        this.actionIcon = (ImageView) rootView.findViewById(ResourceHelper.actionIconId);
    }

    public static View createView(View convertView, FormField field) {
        IconRowHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof IconRowHolder)) {
            convertView = UiUtils.inflateLayout(ResourceHelper.iconRowLayout);
            holder = new IconRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IconRowHolder) convertView.getTag();
        }
        holder.bindItem(field, convertView);
        return convertView;
    }

    private void bindItem(FormField field, View rootView) {
        // The action icon uses the field's own icon id and its "onicon" extra.
        CellStyles.bindIcon(this.actionIcon, field, 0, null);
        // The "img" extra names a white image variant, and an id of zero or less hides the image
        // view.
        int drawableId = ResourceHelper.getWhiteDrawableId(field.getExtra("img"));
        if (drawableId > 0) {
            this.iconView.setImageResource(drawableId);
            this.iconView.setVisibility(View.VISIBLE);
        } else {
            this.iconView.setVisibility(View.GONE);
        }
        // The title is always white, whatever the background colour.
        this.titleView.setText(field.getLabelWithTime());
        this.titleView.setTextColor(Color.WHITE);
        CellStyles.bindCount(this.subtitleView, field);
        String bgHex = field.getExtra("color");
        // The background container is looked up on each bind rather than cached in the holder.
        LinearLayout root = (LinearLayout) rootView.findViewById(ResourceHelper.backgroundId);
        // A missing or invalid "color" makes parseColor throw. The background is then cleared, so
        // a recycled row drops the previous item's background.
        try {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor(bgHex));
            // The corner radius is 8dp, converted to pixels.
            bg.setCornerRadius(UiUtils.dpToPx(8));
            root.setBackground(bg);
        } catch (Exception ignored) {
            root.setBackground(null);
        }
    }
}

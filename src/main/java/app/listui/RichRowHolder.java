/*
 * Binds a rich card row. bind picks one of three layouts from the item's "number" or "icon" extra,
 * but only when no reusable view exists, and tags the view with a new holder. bindData then sets
 * the title, value, priority marker, optional icon, count, thumbnail, label and background color.
 * The icon, note and label views are null-checked because a layout may not contain them; the
 * title, subtitle, marker, thumbnail and container views are used without a check.
 */
package app.listui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.form.FormField;
import app.resources.ResourceHelper;
import app.util.DeviceUtils;
import ui.widget.UiUtils;

class RichRowHolder {

    public ImageView thumbnail;
    public ImageView icon;
    public RelativeLayout container;
    private TextView title;
    private TextView subtitle;
    private TextView label;
    private TextView note;
    private ImageView iconLeft;

    private RichRowHolder(View view) {
        title = view.findViewById(ResourceHelper.ID_TEXT);
        subtitle = view.findViewById(ResourceHelper.ID_DETAIL);
        label = view.findViewById(ResourceHelper.ID_LABEL);
        iconLeft = view.findViewById(ResourceHelper.ID_PRIORITY);
        thumbnail = view.findViewById(ResourceHelper.ID_IMAGE);
        icon = view.findViewById(ResourceHelper.ID_ICON);
        note = view.findViewById(ResourceHelper.ID_DESCRIPTION);
        container = view.findViewById(ResourceHelper.ID_ON_ICON);
    }

    public static View bind(View convertView, FormField item, int position, View.OnClickListener clickListener) {
        RichRowHolder holder;
        View resultView;

        // The layout is chosen only when a view is inflated. A recycled view keeps the layout it
        // was first built with, even if the new item's extras would pick another.
        if (convertView == null || !(convertView.getTag() instanceof RichRowHolder)) {
            int layoutId;
            if (item.getExtra("number") != null) {
                layoutId = ResourceHelper.LAYOUT_CARD_NUMBER_ROW;
            } else if (item.getExtra("icon") != null) {
                layoutId = ResourceHelper.LAYOUT_CARD_ICON_ROW;
            } else {
                layoutId = ResourceHelper.LAYOUT_CARD_ROW;
            }
            resultView = UiUtils.inflateLayout(layoutId);
            holder = new RichRowHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (RichRowHolder) convertView.getTag();
        }

        holder.bindData(item, position, clickListener, resultView);
        return resultView;
    }

    private void bindData(FormField item, int position, View.OnClickListener clickListener, View rootView) {
        title.setText(item.label);

        // On tablets line breaks become commas, so "a\nb" shows as "a, b". A null value clears the
        // text, as on phones.
        if (DeviceUtils.isTablet()) {
            String subtitleText = item.value;
            if (subtitleText != null) {
                subtitleText = subtitleText.replace("\n", ", ");
            }
            subtitle.setText(subtitleText);
        } else {
            subtitle.setText(item.value);
        }

        applyPriority(item);

        if (icon != null) {
            CellStyles.bindIcon(icon, item, position, clickListener);
        }

        if (note != null) {
            CellStyles.bindCount(note, item);
        }

        // The thumbnail here is sized at 100 dp, larger than the 80 dp used by card and tile rows.
        int imageSize = UiUtils.dpToPx(100);
        CellStyles.bindImage(thumbnail, item, imageSize);

        if (label != null) {
            CellStyles.setTextOrBlank(label, item.getExtra("label"), item.getExtra("labelcolor"), item.getExtra("labelsize"));
        }

        // A transparent default resets the background of a recycled row when the item has no
        // "background-color" extra.
        int bgColor = CellStyles.readColor(item, "background-color", Color.TRANSPARENT);
        container.setBackgroundColor(bgColor);
    }

    private void applyPriority(FormField item) {
        String priority = item.getExtra("priority");
        // Without a priority the plain color extra is used instead.
        if (priority == null) {
            priority = item.getExtra("color");
        }

        // 0 is fully transparent ARGB. It stays 0 when the value is null or unparseable, because
        // Color.parseColor throws on both and the exception is swallowed.
        int bgColorA = 0;
        // Codes "0" to "3" map to the accent color and three fixed ARGB colors. Any other string
        // is parsed as a color: "#FF0000" yields opaque red, and "urgent" leaves 0.
        if ("0".equals(priority)) {
            bgColorA = ResourceHelper.getAccentColor();
        } else if ("1".equals(priority)) {
            bgColorA = 0xff00a256;
        } else if ("2".equals(priority)) {
            bgColorA = 0xfffe2232;
        } else if ("3".equals(priority)) {
            bgColorA = 0xfff7dd00;
        } else {
            try {
                bgColorA = Color.parseColor(priority);
            } catch (Exception ignored) {
            }
        }

        // Always applied, so a recycled row never keeps the previous item's marker.
        CellStyles.setRoundedBackground(iconLeft, bgColorA);
    }
}

/*
 * Shows one FormField as two halves side by side. FormField.splitPair yields a left and a right
 * field, and each half gets its title, value, priority color marker and image through the same
 * steps. Views are reused through the holder tag, as in the other row holders.
 */
package app.listui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class SplitRowHolder {

    public ImageView colorLeft;
    public ImageView colorRight;
    private TextView titleLeft;
    private TextView subtitleLeft;
    private ImageView iconLeft;

    private TextView titleRight;
    private TextView subtitleRight;
    private ImageView iconRight;

    private SplitRowHolder(View view) {
        titleLeft = view.findViewById(ResourceHelper.ID_LABEL);
        subtitleLeft = view.findViewById(ResourceHelper.ID_SUBTITLE);
        iconLeft = view.findViewById(ResourceHelper.ID_PRIORITY);
        colorLeft = view.findViewById(ResourceHelper.ID_IMAGE);

        titleRight = view.findViewById(ResourceHelper.ID_LABEL_RIGHT);
        subtitleRight = view.findViewById(ResourceHelper.ID_SUBTITLE_RIGHT);
        iconRight = view.findViewById(ResourceHelper.ID_PRIORITY_RIGHT);
        colorRight = view.findViewById(ResourceHelper.ID_IMAGE_RIGHT);
    }

    public static View bind(View convertView, FormField item) {
        SplitRowHolder holder;
        View resultView;

        if (convertView == null || !(convertView.getTag() instanceof SplitRowHolder)) {
            resultView = UiUtils.inflateLayout(ResourceHelper.LAYOUT_SPLIT_ROW);
            holder = new SplitRowHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (SplitRowHolder) convertView.getTag();
        }
        holder.bindData(item, resultView);
        return resultView;
    }

    private void bindData(FormField formField, View rootView) {
        // The pair is read at indices 0 and 1, so splitPair must return at least two non-null
        // fields.
        FormField[] pair = FormField.splitPair(formField);

        FormField leftField = pair[0];
        // Null and empty labels both hide the title. Visibility is set in both branches, so a
        // recycled row shows the title again when the new label has text.
        if (leftField.label != null && leftField.label.length() > 0) {
            titleLeft.setText(leftField.label);
            titleLeft.setVisibility(View.VISIBLE);
        } else {
            titleLeft.setVisibility(View.GONE);
        }

        subtitleLeft.setText(leftField.value);
        applyPriority(iconLeft, leftField);
        // Both halves pass 0 as the image size, unlike the fixed dp sizes used by the other rows.
        CellStyles.bindImage(colorLeft, leftField, 0);

        FormField rightField = pair[1];
        if (rightField.label != null && rightField.label.length() > 0) {
            titleRight.setText(rightField.label);
            titleRight.setVisibility(View.VISIBLE);
        } else {
            titleRight.setVisibility(View.GONE);
        }

        subtitleRight.setText(rightField.value);
        applyPriority(iconRight, rightField);
        CellStyles.bindImage(colorRight, rightField, 0);
    }

    private static void applyPriority(ImageView iconView, FormField item) {
        String priority = item.getExtra("priority");
        // Unlike RichRowHolder, only the "priority" extra is read and there are no numeric codes:
        // "#3366CC" parses, but "2" or a missing extra makes parseColor throw, which leaves a
        // transparent marker.
        int bgColorA = 0;
        try {
            bgColorA = Color.parseColor(priority);
        } catch (Exception ignored) {
        }
        CellStyles.setRoundedBackground(iconView, bgColorA);
    }
}

/*
 * Binds plain text rows of types 1 and 100. Right-aligned items go to RightAlignedHolder; other
 * items reuse or inflate the text layout and get their label, optional detail value, text color
 * and icon. An optional clickable action area is tagged with the row position, which
 * ItemListController.onClick reads to find the field.
 */
package app.listui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.form.FormField;
import app.resources.ResourceHelper;
import app.util.EmailValidator;
import ui.widget.UiUtils;

class TextItemHolder {

    private ImageView icon;
    private TextView text;
    private TextView detail;
    private View actionView;

    private TextItemHolder(View view) {
        icon = view.findViewById(ResourceHelper.ID_ICON);
        text = view.findViewById(ResourceHelper.ID_TEXT);
        detail = view.findViewById(ResourceHelper.ID_DETAIL);
        actionView = view.findViewById(ResourceHelper.ID_ON_ICON);
    }

    public static View bind(View convertView, FormField item, int position, View.OnClickListener clickListener) {
        // Checked before any reuse, so a right-aligned item never binds into a TextItemHolder
        // view.
        if ("right".equals(item.getExtra("align"))) {
            return RightAlignedHolder.bind(convertView, item);
        }

        TextItemHolder holder;
        View resultView;

        if (convertView == null || !(convertView.getTag() instanceof TextItemHolder)) {
            resultView = UiUtils.inflateLayout(ResourceHelper.LAYOUT_TEXT_ITEM);
            holder = new TextItemHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (TextItemHolder) convertView.getTag();
        }
        holder.bindData(item, position, clickListener);
        return resultView;
    }

    private void bindData(FormField item, int position, View.OnClickListener clickListener) {
        String labelText = item.getLabelWithTime();
        if (labelText.length() > 0) {
            text.setText(EmailValidator.format(labelText));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        // The detail line shows only for a non-empty value that is not a single space, and never
        // for input kind 12, the kind that ItemListController toggles on click.
        if (!item.isValueEmpty() && !" ".equals(item.value) && item.inputKind != 12) {
            // The label's padding is cleared when a detail line sits under it.
            text.setPadding(0, 0, 0, 0);
            detail.setVisibility(View.VISIBLE);
            detail.setText(item.getDisplayValue());
        } else {
            detail.setVisibility(View.GONE);
        }

        CellStyles.bindTextColor(text, item);
        CellStyles.bindIcon(icon, item, position, clickListener);

        // In the else branch the tag and listener are cleared, so a recycled view cannot fire a
        // click for the previous row's position.
        if (item.getExtra("onicon") != null) {
            actionView.setTag(position);
            actionView.setOnClickListener(clickListener);
            actionView.setClickable(true);
        } else {
            actionView.setTag(null);
            actionView.setOnClickListener(null);
            actionView.setClickable(false);
        }
    }
}

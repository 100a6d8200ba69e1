/*
 * Builds and fills the row view for card-style items. bind either reuses a recycled view whose tag
 * is a CardRowHolder or inflates the card layout and tags it with a new holder. bindData then
 * fills the cached child views from the FormField. Image, icon and count styling is handed to
 * CellStyles, and a "selected" extra turns the background into a rounded grey shape.
 */
package app.listui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class CardRowHolder {

    public View root;
    public ImageView icon;
    private ImageView thumbnail;
    private TextView title;
    private TextView subtitle;

    private CardRowHolder(View view) {
        thumbnail = view.findViewById(ResourceHelper.ID_IMAGE);
        title = view.findViewById(ResourceHelper.ID_TEXT);
        subtitle = view.findViewById(ResourceHelper.ID_DESCRIPTION);
        icon = view.findViewById(ResourceHelper.ID_ICON);
        root = view;
    }

    public static View bind(View convertView, FormField item, int position, View.OnClickListener clickListener) {
        CardRowHolder holder;
        View resultView;

        // A recycled view from another row type carries a different tag and is not reused, so a
        // holder never binds into child views of the wrong layout.
        if (convertView == null || !(convertView.getTag() instanceof CardRowHolder)) {
            resultView = UiUtils.inflateLayout(ResourceHelper.LAYOUT_CARD);
            holder = new CardRowHolder(resultView);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            holder = (CardRowHolder) convertView.getTag();
        }

        holder.bindData(item, position, clickListener);
        return resultView;
    }

    private void bindData(FormField item, int position, View.OnClickListener clickListener) {
        // The background is set in both branches, so a recycled row that showed a selected item
        // loses the highlight when it is bound to an unselected one.
        if (item.getExtra("selected") != null) {
            int selectionColor = ResourceHelper.parseColorName("#E1E1E1", Color.LTGRAY);
            root.setBackground(ResourceHelper.createRoundedDrawable(selectionColor, 15));
        } else {
            root.setBackgroundColor(Color.TRANSPARENT);
        }

        // 80 dp is converted to pixels for the current screen density before CellStyles sizes the
        // thumbnail.
        int imageSize = UiUtils.dpToPx(80);
        CellStyles.bindImage(thumbnail, item, imageSize);
        CellStyles.bindIcon(icon, item, position, clickListener);

        // Titles may wrap for items with the "new" icon, a nonzero input kind or a "multiline"
        // extra.
        if ("new".equals(item.getIcon()) || item.inputKind != 0 || item.getExtra("multiline") != null) {
            title.setSingleLine(false);
        }

        title.setText(item.getLabelWithTime());
        CellStyles.bindCount(subtitle, item);
    }
}

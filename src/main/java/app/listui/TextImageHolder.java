/*
 * Binds a FormField into a row with an optional label and an image loaded by CellStyles.bindImage.
 * createView reuses the holder stored in a recycled view's tag; otherwise it inflates the layout
 * and tags it with a new holder.
 */
package app.listui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class TextImageHolder {
    private ImageView iconView;
    private TextView labelView;
    private View rootView;

    private TextImageHolder(View rootView) {
        this.rootView = rootView;
        this.labelView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
        this.iconView = (ImageView) rootView.findViewById(ResourceHelper.imageId);
    }

    /**
     * imageSize is passed through unchanged to the binder and from there to bindImage.
     */
    public static View createView(View existingView, FormField field, int imageSize) {
        TextImageHolder holder;
        if (existingView == null || !(existingView.getTag() instanceof TextImageHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.textImageLayout);
            holder = new TextImageHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (TextImageHolder) existingView.getTag();
        }
        holder.bindItem(field, imageSize);
        return existingView;
    }

    private void bindItem(FormField field, int imageSize) {
        // A null or empty label hides the label view, and any other label is shown as it is.
        if (field.label == null || field.label.length() == 0) {
            this.labelView.setVisibility(View.GONE);
        } else {
            this.labelView.setVisibility(View.VISIBLE);
            this.labelView.setText(field.label);
        }
        // imageSize goes to the image loader, but a "round" scale extra replaces it with -2.
        CellStyles.bindImage(this.iconView, field, imageSize);
    }
}

/*
 * Builds tile rows in code rather than from a layout. A horizontal container holds an 80 dp
 * centered image beside a vertical column with a large primary line and a smaller secondary line.
 * bind reuses a convertView that is already a TileView and builds a new one otherwise. bindData
 * sets the texts, their shared color, the enabled state and the image from the FormField.
 */
package app.listui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.form.FormField;
import ui.widget.UiUtils;

class TileView extends LinearLayout {

    private ImageView image;
    private LinearLayout container;
    private TextView primaryText;
    private TextView secondaryText;

    private TileView(Context context) {
        super(context);
        super.setPadding(0, 0, 0, 0);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        int imageSize = UiUtils.dpToPx(80);
        // The container's minimum height is 70 dp, but the 80 dp image is taller and sets the row
        // height.
        container.setMinimumHeight(UiUtils.dpToPx(70));

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
        imageParams.gravity = Gravity.CENTER;
        container.addView(image, imageParams);

        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setMinimumHeight(UiUtils.dpToPx(50));
        textContainer.setGravity(Gravity.CENTER);

        primaryText = new TextView(context);
        primaryText.setTextSize(28.0f);
        primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The same params object is used for both text lines and for the text column.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        textContainer.addView(primaryText, textParams);

        secondaryText = new TextView(context);
        secondaryText.setTextSize(17.0f);
        secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        textContainer.addView(secondaryText, textParams);

        container.addView(textContainer, textParams);

        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container fills the tile in both directions, and its 10 dp padding is applied after
        // it is added.
        super.addView(container, rootParams);

        int padding = UiUtils.dpToPx(10);
        container.setPadding(padding, padding, padding, padding);
    }

    public static View bind(Context context, View convertView, FormField item) {
        TileView tileView;

        // Any TileView is reused; every other kind of convertView is dropped and a new tile is
        // built.
        if (convertView != null && (convertView instanceof TileView)) {
            tileView = (TileView) convertView;
        } else {
            tileView = new TileView(context);
        }

        tileView.bindData(item);
        return tileView;
    }

    /**
     * The color is applied even when the line is hidden, so a recycled tile never keeps an earlier
     * item's color.
     */
    private void setTextOrHide(TextView textView, String text, int color) {
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
        textView.setTextColor(color);
    }

    public void bindData(FormField item) {
        // When readColor yields white for "text-color", the "background-color" extra becomes the
        // text color, with black as its default; an explicit white text color is replaced the same
        // way.
        int textColor = CellStyles.readColor(item, "text-color", Color.WHITE);
        if (textColor == Color.WHITE) {
            textColor = CellStyles.readColor(item, "background-color", Color.BLACK);
        }

        primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        setTextOrHide(primaryText, item.label, textColor);
        setTextOrHide(secondaryText, item.value, textColor);
        // Tiles without an onClick handler are disabled.
        setEnabled(item.onClick != null);

        // Both backgrounds are cleared to transparent, so here the "background-color" extra serves
        // only as a fallback text color.
        container.setBackgroundColor(Color.TRANSPARENT);
        super.setBackgroundColor(Color.TRANSPARENT);

        int imageSize = UiUtils.dpToPx(80);
        CellStyles.bindImage(image, item, imageSize);
    }
}

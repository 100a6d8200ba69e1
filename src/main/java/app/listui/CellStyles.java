/*
 * Static helpers that style list cells from a FormField's extras: text colours, icons, images,
 * counts and rounded backgrounds. Colour strings come from extras such as "color" and fall back to
 * defaults when they are missing or cannot be parsed. The row holder classes call these while
 * binding recycled views.
 */
package app.listui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

public abstract class CellStyles {
    /**
     * Returns the colour from the named extra, or defaultColor when the extra is absent or
     * Color.parseColor rejects it. For example, "#FF0000" gives opaque red, while "reddish" gives
     * defaultColor.
     */
    public static int readColor(FormField field, String key, int defaultColor) {
        String colorStr = field.getExtra(key);
        if (colorStr != null) {
            try {
                return Color.parseColor(colorStr);
            } catch (Exception ignored) {
            }
        }
        return defaultColor;
    }

    /**
     * The view's background must already be a GradientDrawable, or the cast throws. That drawable
     * is recoloured in place with a 10-pixel corner radius.
     */
    public static void setRoundedBackground(View view, int color) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setColor(color);
        drawable.setCornerRadius(10.0F);
    }

    /**
     * The "onicon" extra acts only as a flag. When present, the icon becomes clickable with the
     * given target tag and listener.
     */
    public static void bindIcon(ImageView imageView, FormField field, int target,
            View.OnClickListener listener) {
        applyIcon(imageView, field.getIcon(), field.getExtra("onicon"), target, listener);
    }

    /**
     * No onicon value is passed, so an icon shown this way is never clickable.
     */
    public static void showIcon(ImageView imageView, String iconId) {
        applyIcon(imageView, iconId, null, 0, null);
    }

    private static void applyIcon(ImageView imageView, String iconId, String onIcon, int target,
            View.OnClickListener listener) {
        // A resource id of zero or less hides the icon.
        int resId = ResourceHelper.getIconId(iconId);
        if (resId > 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
            if (onIcon != null) {
                // The tag carries target, so a listener shared by many rows can tell which item
                // was tapped.
                imageView.setTag(target);
                imageView.setOnClickListener(listener);
                imageView.setClickable(true);
                return;
            } else {
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
                return;
            }
        }
        imageView.setVisibility(View.GONE);
    }

    /**
     * "crop" switches the scale type to CENTER_CROP, and any other value keeps CENTER_INSIDE.
     */
    public static void bindImage(ImageView imageView, FormField field, int size) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        // "round" keeps CENTER_INSIDE but passes -2 to the loader in place of size.
        if ("crop".equals(field.getExtra("scale"))) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else if ("round".equals(field.getExtra("scale"))) {
            size = -2;
        }
        imageView.setScaleType(scaleType);
        String imageId = field.getImage();
        String filterColor = field.getExtra("img-color");
        // -1 serves as the "no colour" value. A parsed colour both picks the "_w" image variant
        // and adds a rounded 10dp background.
        int bgColor = ResourceHelper.parseColorName(field.getExtra("color"), -1);

        // white variant of the image on a coloured background
        if (bgColor != -1) {
            imageId = imageId + "_w";
        }

        UiUtils.imageLoader.loadImage(imageId, filterColor, imageView, size);

        if (bgColor != -1) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(UiUtils.dpToPx(10));
            bg.setColor(bgColor);
            imageView.setBackground(bg);
        } else {
            // Clearing the background removes one left over from an earlier bind of a recycled
            // view.
            imageView.setBackground(null);
        }
    }

    public static void setTextOrBlank(TextView textView, String text, String textColor,
            String fontSize) {
        // A null text shows a single space rather than hiding the view, and its visibility is left
        // as it was.
        if (text == null) {
            textView.setText(" ");
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void bindTextColor(TextView textView, FormField field) {
        int accentColor = ResourceHelper.getAccentColor();
        // An empty value falls back to the primary colour when the field is required or the label
        // text ends in " (*)"; otherwise the accent colour is used. A valid "color" extra
        // overrides either one.
        int fallback = field.isValueEmpty() && (field.required || textView.getText().toString()
                .endsWith(" (*)")) ? ResourceHelper.getPrimaryColor() : accentColor;
        textView.setTextColor(readColor(field, "color", fallback));
    }

    public static void bindCount(TextView textView, FormField field) {
        String countText = field.getCount();
        // A null count hides the view, and any other string, even an empty one, shows it.
        if (countText != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(countText);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}

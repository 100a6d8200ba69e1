/*
 * Binds a title and a "|"-separated list of colours into a row with a colour bar. A recycled view
 * is reused when its tag holds a ColorBarHolder; otherwise a new row is inflated and tagged.
 */
package app.listui;

import android.view.View;
import android.widget.TextView;

import app.resources.ResourceHelper;
import ui.widget.UiUtils;
import rennevan.ui.list.ColorView;

public class ColorBarHolder {
    private ColorView colorBar;
    private TextView titleView;

    private ColorBarHolder(View rootView) {
        this.titleView = (TextView) rootView.findViewById(ResourceHelper.titleTextId);
        this.colorBar = (ColorView) rootView.findViewById(ResourceHelper.colorBarId);
    }

    public static View createView(View existingView, String title, String typeColors) {
        ColorBarHolder holder;
        if (existingView == null || !(existingView.getTag() instanceof ColorBarHolder)) {
            existingView = UiUtils.inflateLayout(ResourceHelper.colorBarLayout);
            holder = new ColorBarHolder(existingView);
            existingView.setTag(holder);
        } else {
            holder = (ColorBarHolder) existingView.getTag();
        }
        holder.bindColors(title, typeColors);
        return existingView;
    }

    private void bindColors(String title, String typeColors) {
        // A null title counts as empty, which hides the text view.
        if (title == null) title = "";
        this.titleView.setText(title);
        this.titleView.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        // A null or empty typeColors draws no colours at the 18dp height.
        if (typeColors != null && typeColors.length() > 0) {
            // The pipe is escaped because split takes a regular expression, so "red|blue" gives
            // two entries.
            String[] colorEntries = typeColors.split("\\|");
            // The bar is horizontal and 36dp tall only with no title and exactly one colour.
            // "red|blue", or any title, gives a vertical 18dp bar.
            boolean isHorizontal = title.length() == 0 && colorEntries.length == 1;
            this.colorBar.setHorizontal(isHorizontal);
            this.colorBar.getLayoutParams().height = UiUtils.dpToPx(isHorizontal ? 36 : 18);
            this.colorBar.setColors(colorEntries);
        } else {
            this.colorBar.getLayoutParams().height = UiUtils.dpToPx(18);
            this.colorBar.setColors(new String[0]);
        }
    }
}

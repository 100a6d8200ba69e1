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
        this.titleView.setText(title);
        // title must not be null. An empty title hides the text view.
        this.titleView.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        // A null or empty typeColors skips this block, so a recycled bar keeps its earlier colours
        // and size.
        if (typeColors != null && typeColors.length() > 0) {
            String[] colorEntries = typeColors.split("\\|");
            // A single colour without a title is drawn horizontally at 36dp. Every other case uses
            // 18dp.
            boolean isHorizontal = title.length() == 0 && colorEntries.length == 1;
            this.colorBar.setHorizontal(isHorizontal);
            this.colorBar.getLayoutParams().height = UiUtils.dpToPx(isHorizontal ? 36 : 18);
            this.colorBar.setColors(colorEntries);
        }
    }
}

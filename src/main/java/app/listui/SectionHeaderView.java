/*
 * LinearLayout holding a single upper-cased TextView, used as a section header that does not react
 * to taps. obtainView reuses a recycled view only if it is already a SectionHeaderView. It then
 * recolours the view from the field's "color" extra, with HIGHLIGHT_COLOR as the default.
 */
package app.listui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

class SectionHeaderView extends LinearLayout {
    private TextView headerText;

    private SectionHeaderView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        int padV = UiUtils.dpToPx(8);
        int padH = UiUtils.dpToPx(20);
        this.headerText = new TextView(context);
        // The padding is 20dp at the sides and 8dp at top and bottom, and the text size is 14sp.
        this.headerText.setPadding(padH, padV, padH, padV);
        this.headerText.setTextSize(14.0F);
        super.addView(this.headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The view is disabled, so taps on the header fire no click handling.
        setEnabled(false);
        setOnClickListener(null);
    }

    public static View obtainView(Context context, View existingView, FormField field) {
        SectionHeaderView headerView;
        if (existingView != null && (existingView instanceof SectionHeaderView)) {
            headerView = (SectionHeaderView) existingView;
        } else {
            headerView = new SectionHeaderView(context);
        }
        int bgColor = ResourceHelper.parseColorName(field.getExtra("color"),
                ItemListController.HIGHLIGHT_COLOR);
        // Text is black only when the background is the highlight default; any other colour gets
        // white.
        int textColor = bgColor == ItemListController.HIGHLIGHT_COLOR ? Color.BLACK : Color.WHITE;
        headerView.bindHeader(field.label, textColor, bgColor);
        return headerView;
    }

    private void bindHeader(String title, int textColor, int bgColor) {
        // A null label becomes "", so the header stays in place but shows no text.
        String safeTitle = title != null ? title : "";
        this.headerText.setText(safeTitle.toUpperCase());
        this.headerText.setTextColor(textColor);
        this.headerText.setBackgroundColor(bgColor);
    }
}

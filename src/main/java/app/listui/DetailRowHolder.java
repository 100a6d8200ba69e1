/*
 * Fills a chip-style detail row for a form field. create reuses the holder tagged on a recycled
 * view, or inflates and tags a new layout. bind then works out the value text and colors, and
 * showValue paints them on a rounded background. The text comes either from the field's "options"
 * extra, through SelectOption and OptionRowHolder.colorFor, or from a raw value shaped
 * "label:colorName".
 */
package app.listui;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.TextView;

import app.form.FormField;
import app.resources.ResourceHelper;
import app.util.SelectOption;
import ui.widget.UiUtils;

class DetailRowHolder {

	public static View create(View v, FormField f) {
		DetailRowHolder holder;
		// A view whose tag is not a holder is dropped, and a newly inflated view takes its place.
		if (v != null && v.getTag() instanceof DetailRowHolder) {
			holder = (DetailRowHolder) v.getTag();
		} else {
			v = UiUtils.inflateLayout(ResourceHelper.detailChipLayout);
			holder = new DetailRowHolder(v);
			v.setTag(holder);
		}
		holder.bind(f);
		return v;
	}

	private TextView title;
	private TextView value;

	private DetailRowHolder(View v) {
		title = (TextView) v.findViewById(ResourceHelper.chipTitleId);
		value = (TextView) v.findViewById(ResourceHelper.option0Id);
	}

	private void bind(FormField f) {
		title.setText(f.getLabelWithTime());
		String raw = f.value;
		String options = f.getExtra("options");

		int color = 0;
		int backColor = 0;
		String label = "";

		if (options != null && !options.isEmpty()) {
			label = SelectOption.formatLabels(raw, options);
			backColor = OptionRowHolder.colorFor(raw, label);
			color = Color.WHITE;
		} else if (raw != null) {
			String[] colorStatus = raw.split(":");
			// Only exactly two parts count: "Done:red" gives the label "Done", while "a:b:c" or a
			// value with no colon leaves the label empty and falls through to the fallback.
			if (colorStatus.length == 2) {
				label = colorStatus[0];
				backColor = ResourceHelper.parseColorName(colorStatus[1], Color.DKGRAY);
				color = Color.WHITE;
			}
		}

		// Fallback for empty values
		if (label.isEmpty()) {
			label = "?";
			backColor = 0xFFECECEC;
			color = 0xFF555555;
		}

		showValue(label, color, backColor);
	}

	private void showValue(String text, int color, int backColor) {
		value.setText(text);

		// Use rounded-corner background
		PaintDrawable bg = new PaintDrawable(backColor);
		bg.setCornerRadius(UiUtils.dpToPx(6)); // rounded corners
		value.setBackgroundDrawable(bg);

		value.setTextColor(color);
	}
}

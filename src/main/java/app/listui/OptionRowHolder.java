/*
 * Renders a form field as a title plus up to five tappable option chips. createView inflates a
 * fresh layout on every call. bind hides all five chips, then shows one per parsed option and tags
 * each with the list position and its option value, so the shared click listener can tell which
 * row and which choice was tapped. The chip whose value equals the field value gets white text on
 * a colorFor background, and the others get black text on a neutral background. colorFor is also
 * used by DetailRowHolder.
 */
package app.listui;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.form.FormField;
import app.resources.ResourceHelper;
import app.util.EmailValidator;
import app.util.SelectOption;
import ui.widget.UiUtils;

class OptionRowHolder {

	private TextView title;
	private TextView option0;
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;

	private OptionRowHolder(View view) {
		title = (TextView) view.findViewById(ResourceHelper.chipTitleId);

		option0 = (TextView) view.findViewById(ResourceHelper.option0Id);
		option1 = (TextView) view.findViewById(ResourceHelper.option1Id);
		option2 = (TextView) view.findViewById(ResourceHelper.option2Id);
		option3 = (TextView) view.findViewById(ResourceHelper.option3Id);
		option4 = (TextView) view.findViewById(ResourceHelper.option4Id);
	}

	// Background color for an option value, falling back to its label when there is no value
	public static int colorFor(String raw, String label) {
		// A non-null raw value decides on its own: known codes map to fixed colors, a "#" string
		// goes to Color.parseColor, and any other value gets the default. The label is read only
		// when raw is null.
		if(raw != null) {
			if("1".equals(raw))  return 0xFF74B749;
			if("11".equals(raw)) return 0xFF5794DA;
	
			if("2".equals(raw))  return 0xFFFFB400;
			if("3".equals(raw))  return 0xFFFFB400;
	
			if("4".equals(raw))  return 0xFFED6D49;
			if("P".equals(raw))  return 0xFFED6D49;
	
			if("5".equals(raw))  return 0xFFF1524C;
			if("0".equals(raw))  return 0xFFF1524C;
	
			if("6".equals(raw))  return 0xFF607D8B;
	
			if(raw.startsWith("#")) return Color.parseColor(raw);
			return 0xFF5794DA;
		}
		
		// The label match ignores case, so "Yes" and "SAFE" both take the green-side branch.
		label = label.toLowerCase();
		if("n/a".equals(label)) {
			return 0xFF5794DA;
		} else if("yes".equals(label) || "safe".equals(label)) {
			return 0xFF74B749;
		} else if("no".equals(label) || "atrisk".equals(label)) {
			return 0xFFF1524C;
		}

		return 0xFF5794DA;
	}

	private TextView optionView(int i) {
		if(i == 0) return option0;
		if(i == 1) return option1;
		if(i == 2) return option2;
		if(i == 3) return option3;
		if(i == 4) return option4;
		return null;
	}

	public static View createView(View view, FormField field, int position, View.OnClickListener clickListener) {
		view = UiUtils.inflateLayout(ResourceHelper.optionChipsLayout);
		OptionRowHolder holder = new OptionRowHolder(view);
		view.setTag(holder);
		// The row itself is inert, and only the option chips receive clicks.
		view.setEnabled(false);
		view.setOnClickListener(null);
		// Bind data values to the view
		holder.bind(field, position, clickListener);
		return view;
	}

	private void bind(FormField field, int position, View.OnClickListener clickListener) {
		String label = field.getLabelWithTime();
		if(label != null) label = EmailValidator.sanitize(label);
		title.setText(label);
		CellStyles.bindTextColor(title, field);

		// Hide all Options
		for(int i=0; i<5; i++) {
			TextView v = optionView(i);
			v.setVisibility(View.GONE);
		}

		// Show Option Values
		String optionValues = field.getExtra("options");
		// A null or empty "options" extra falls back to a built-in three-choice list.
		if(optionValues == null || optionValues.length() == 0) {
			optionValues = "1:Yes|0:No:|-1:N/A";
		}

		ArrayList<SelectOption> options = SelectOption.parseOptions(optionValues);
		for(int i=0; i<options.size(); i++) {
			SelectOption opt = options.get(i);
			TextView v = optionView(i);
			// Only five chip views exist, so a sixth option and any after it are dropped.
			if(v == null) break;

			// The click listener gets the list position from the tag and the chosen value from the
			// hint.
			v.setTag(position);
			v.setText(opt.label);
			v.setHint(opt.value);
			v.setOnClickListener(clickListener);
			v.setVisibility(View.VISIBLE);

			int color;
			// A null field value selects no chip.
			if(field.value != null && field.value.equals(opt.value)) {
				v.setTextColor(Color.WHITE);
				color = colorFor(opt.value, opt.label);
			} else {
				v.setTextColor(Color.BLACK);
				color = 0xFFECECEC;
			}

			PaintDrawable bg = new PaintDrawable(color);
			bg.setCornerRadius(UiUtils.dpToPx(6)); // rounded corners
			v.setBackgroundDrawable(bg);
		}
	}


}

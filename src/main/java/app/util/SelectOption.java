/*
 * A mutable label and value pair with static helpers. parseOptions turns an option text into a
 * list, formatLabels uses that list to turn stored values back into labels, and normalizeOptions
 * trims a list in place.
 */
package app.util;

import java.util.ArrayList;

/** One choice of a select field: the label shown and the value stored. */
public class SelectOption {

	public String label;
	public String value;

	public SelectOption(String label, String value) {
		this.label = label;
		this.value = value;
	}

	/**
	 * Parses "value:label|value:label". A part without a label uses its value as label. Null or
	 * empty text gives an empty list.
	 */
	public static ArrayList<SelectOption> parseOptions(String text) {
		ArrayList<SelectOption> options = new ArrayList<>();
		if (text == null || text.length() == 0) return options;
		String[] parts = text.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			// Empty parts such as the middle of "a||b" are skipped, so they add no blank option.
			if (parts[i].length() == 0) continue;
			// Only the first two pieces are used: "1:One:x" keeps "One" and drops "x". A part of
			// just ":" splits into no pieces, which gives "" for both value and label.
			String[] pair = parts[i].split(":");
			String value = pair.length > 0 ? pair[0] : "";
			String label = pair.length > 1 ? pair[1] : value;
			options.add(new SelectOption(label, value));
		}
		return options;
	}

	/**
	 * Labels of the "|" separated values, joined by ", ", from the "value:label|..." options.
	 * Values with no option are left out; never null.
	 */
	public static String formatLabels(String values, String options) {
		if (values == null || values.length() == 0) return "";
		ArrayList<SelectOption> list = parseOptions(options);
		StringBuilder labels = new StringBuilder();
		String[] parts = values.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				SelectOption option = list.get(j);
				// Order and repeats follow the values, not the options. Values "2|1" with options
				// "1:One|2:Two" give "Two, One". The break takes only the first option that has a
				// matching value.
				if (option.value.equals(parts[i])) {
					if (labels.length() > 0) labels.append(", ");
					labels.append(option.label);
					break;
				}
			}
		}
		return labels.toString();
	}

	/** Trims the labels and values in place. */
	public static void normalizeOptions(ArrayList options) {
		for (int i = 0; i < options.size(); i++) {
			SelectOption option = (SelectOption) options.get(i);
			option.label = option.label.trim();
			option.value = option.value.trim();
		}
	}
}

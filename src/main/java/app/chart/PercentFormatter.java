/*
 * Formats a value as a grouped whole number followed by " %", so 12.6 becomes "13 %".
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {

	protected DecimalFormat decimalFormat = new DecimalFormat("###,###,##0");

	public PercentFormatter() {}

	@Override
	public String getFormattedValue(float value) {
		return decimalFormat.format(value) + " %";
	}

}

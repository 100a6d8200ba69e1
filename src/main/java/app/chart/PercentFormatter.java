package app.chart;

import java.text.DecimalFormat;

public class PercentFormatter extends p0.e_2 {

	/**
	 * No decimals are shown: 12.6 becomes "13 %", and 1234 gets a grouping separator.
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("###,###,##0");

	public PercentFormatter() {}

	@Override
	public String d(float value) {
		return decimalFormat.format(value) + " %";
	}

}

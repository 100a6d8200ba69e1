package app.chart;

import java.util.ArrayList;

public class IndexedLabelFormatter extends p0.e_2 {

	private ArrayList labels = new ArrayList();

	/**
	 * Truncates value to an index; negative, out-of-range or non-String entries yield "".
	 */
	@Override
	public String a(float value, n0.a_2 yAxis) {
		try {
			return (String) labels.get((int) value);
		} catch (Exception e) {
			return "";
		}
	}

	public void addLabel(String label) {
		labels.add(label);
	}

}

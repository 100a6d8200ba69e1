/*
 * Labels axis positions with strings kept in insertion order, turning a float position into an
 * index by truncation.
 */
package app.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

public class IndexedLabelFormatter extends ValueFormatter {

	private ArrayList labels = new ArrayList();

	@Override
	public String getAxisLabel(float value, AxisBase yAxis) {
		try {
			// Any failure, such as a negative or too-large index, yields an empty label.
			return (String) labels.get((int) value);
		} catch (Exception e) {
			return "";
		}
	}

	public void addLabel(String label) {
		labels.add(label);
	}

}

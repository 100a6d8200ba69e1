/*
 * Draws vertical stacked bars on the chart set up by BarChartView: each row becomes one bar of two
 * parts, coloured from tokens and named from names. setModel fills the labelFormatter and barData
 * fields that BarChartView declares, so taps handled there read this model. Unlike
 * HorizontalStackBarChartView, it sets no bar width, granularity or label count, so those stay as
 * the chart or BarChartView leave them.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import app.form.ChartSettings;
import app.util.NumberUtils;

/**
 * Keeps the BarChartView constructor and replaces setModel with one stacked data set.
 */
public class StackBarChartView extends BarChartView {

	public StackBarChartView(Context context) {
		super(context);
	}
	
	/**
	 * Chart model
	 */

    @Override
	public void setModel(ChartSettings chartSettings) {

        // Reassigns the inherited formatter so the parent's onValueSelected resolves labels for these rows.
        labelFormatter = new IndexedLabelFormatter();
		ArrayList yValues = new ArrayList();

        // A row ["Mon","3","5"] as the first accepted row becomes one bar at x 0 with parts of 3
        // and 5, and shorter rows add neither a label nor a bar.
        int i = 0;
        for (String[] row : chartSettings.values) {
            // Only rows with three or more cells count. i advances only for them, keeping labels
            // and entries aligned.
            if (row.length > 2) {
                String label = row[0];
                float y1 = (float) NumberUtils.parseDouble(row[1]);
                float y2 = (float) NumberUtils.parseDouble(row[2]);
                labelFormatter.addLabel(label);
                yValues.add(new BarEntry(i, new float[]{y1, y2}));
                i++;
            }
        }

		// Given an empty label, so the legend uses the stack labels set below.
		BarDataSet barDataSet = new BarDataSet(
				yValues, ""
        );
	    // Color.parseColor throws on a bad token. The defaults apply only when tokens is too
	    // short.
	    barDataSet.setColors(	
                chartSettings.tokens.size() > 0?
                        Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA,
                chartSettings.tokens.size() > 1?
                        Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749);	
	    // names must have at least three rows, or this throws.
	    String seriesLabel1 = chartSettings.names.get(1)[1];
	    String seriesLabel2 = chartSettings.names.get(2)[1];
	    barDataSet.setStackLabels(new String[] {seriesLabel1 , seriesLabel2});
	    barDataSet.setDrawValues(false);
						
		ArrayList dataSets = new ArrayList();
		dataSets.add(barDataSet);
		
	    // Stored in the inherited barData field as well as handed to the chart.
	    barData = new BarData(dataSets);
	    super.setData(barData);
	    // Each x index maps back to its row label, in the order rows were accepted.
	    super.getXAxis().setValueFormatter(labelFormatter);
		super.invalidate();

	}

}

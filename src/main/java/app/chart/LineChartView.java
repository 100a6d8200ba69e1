/*
 * Builds a line chart of one or two series from a ChartSettings, and taps show a snackbar naming
 * the point's category, series and value. The constructor sets the fixed styling and registers the
 * view as its own selection listener. setModel turns each row with at least two cells into an
 * integer x index, a label stored in an IndexedLabelFormatter, and one or two y values. It then
 * builds thick lines without point circles and hands them to the chart. Because onValueSelected
 * uses the formatter that setModel creates, setModel must come first.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;

public class LineChartView extends LineChart implements OnChartValueSelectedListener {

	/**
	 * Data from the latest setModel call, which is also passed to the chart through setData.
	 */
	protected LineData lineData;
	/**
	 * Maps each x index to the first cell of its row; replaced on every setModel call.
	 */
	protected IndexedLabelFormatter labelFormatter;

	public LineChartView(Context context) {
		super(context);

		Description description = new Description();
		description.setText("");
		super.setDescription(description);

		super.setPinchZoom(false);
		super.setDrawGridBackground(false);

		super.getAxisRight().setDrawLabels(false);
		super.getAxisLeft().setDrawGridLines(false);

		super.getXAxis().setDrawGridLines(false);
		super.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		// The legend sits at the top left.
		super.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		super.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);

		super.animateY(500);
		super.setOnChartValueSelectedListener(this);
	}

	/*
	 * Plot tap
	 */

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// Entries sit on whole x values, so the cast gives the exact row index, and an unknown
		// index gives "".
		String seriesLabel = labelFormatter.getAxisLabel(h.getX(), null);
		String yLabel = super.getData().getDataSetByIndex(h.getDataSetIndex()).getLabel();
		if (yLabel.length() > 0) {
			seriesLabel += " (" + yLabel + ")";
		}
		String message = seriesLabel + ": " + h.getY();
		DeviceUtils.showSnackbar(getContext(), message);
	}

	@Override
	public void onNothingSelected() {}

	/*
	 * Model
	 */

	public void setModel(ChartSettings chartSettings) {

        // A fresh formatter keeps labels from an earlier model from accumulating.
        labelFormatter = new IndexedLabelFormatter();
        ArrayList yValues1 = new ArrayList();
        ArrayList yValues2 = new ArrayList();

        // i counts only rows with at least two cells, which keeps labels and entries at matching
        // indices.
        int i = 0;
        for (String[] row : chartSettings.values) {
            if (row.length >= 2) {
                labelFormatter.addLabel(row[0]);
                yValues1.add(new Entry(i,
                        (float) NumberUtils.parseDouble(row[1])));
                // A row without a third cell leaves the second line with no point at that index.
                if (row.length >= 3) {
                    yValues2.add(new Entry(i,
                            (float) NumberUtils.parseDouble(row[2])));
                }
                i++;
            }
        }

		ArrayList dataSets = new ArrayList();
        // Needs names to hold at least two arrays, the second with at least two cells.
        String seriesLabel1 = chartSettings.names.get(1)[1];
        LineDataSet lineDataSet1
                = new LineDataSet(yValues1, seriesLabel1);
        lineDataSet1.setColor(chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA);
        lineDataSet1.setDrawValues(false);
        lineDataSet1.setLineWidth(4f);
        lineDataSet1.setDrawCircles(false);
        dataSets.add(lineDataSet1);

        // The second line is added whenever names has a third entry, even if its value list is
        // empty.
        if (chartSettings.names.size() >= 3) {
            String seriesLabel2 = chartSettings.names.get(2)[1];
            LineDataSet lineDataSet2
                    = new LineDataSet(yValues2, seriesLabel2);
            lineDataSet2.setColor(chartSettings.tokens.size() > 1?
                    Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749);
            lineDataSet2.setDrawValues(false);
            lineDataSet2.setLineWidth(4f);
            lineDataSet2.setDrawCircles(false);
            dataSets.add(lineDataSet2);
        }

        // The legend is only ever disabled here and never re-enabled by this class.
        if (seriesLabel1.length() == 0) {
            super.getLegend().setEnabled(false);
        }

        lineData = new LineData(dataSets);
        super.getXAxis().setValueFormatter(labelFormatter);
        // Granularity 1 keeps labels on whole indices, so truncation in the formatter cannot
        // repeat a label.
        super.getXAxis().setGranularity(1f);
		super.setData(lineData);

		super.invalidate();

	}

}

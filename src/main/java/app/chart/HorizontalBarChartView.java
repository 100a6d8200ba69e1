/*
 * Shows one or two series of horizontal bars from a ChartSettings table and reports a tapped bar
 * in a snackbar. The constructor fixes the chart's look. setModel builds a fresh
 * IndexedLabelFormatter and the data sets, and onValueSelected reads that same formatter and the
 * tapped data set's label, so a tap relies on setModel having run. Rows give a label and one or
 * two numbers, names gives the series labels and tokens gives their colours.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;

public class HorizontalBarChartView extends HorizontalBarChart implements OnChartValueSelectedListener {

	/**
	 * Holds the last data built by setModel.
	 */
	protected BarData barData;
	private IndexedLabelFormatter labelFormatter;

	public HorizontalBarChartView(Context context) {
		super(context);

		super.setDescription(null);

		super.setPinchZoom(false);
		super.setDrawBarShadow(false);
		super.setDrawGridBackground(false);

		super.getAxisLeft().setDrawGridLines(false);

		super.getXAxis().setDrawGridLines(false);
		super.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		// Uses the vertical offset that BarChartView applies, so this chart lines up with the
		// vertical ones.
		BarChartView.setVerticalOffset(this);

		// Bars grow in over 500 ms each time the view is built.
		super.animateY(500);
		super.setFitBars(true);
		super.setOnChartValueSelectedListener(this);
	}

	/*
	 * plot tap
	 */

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// labelFormatter is null until setModel has run.
		String seriesLabel = labelFormatter.getAxisLabel(h.getX(), null);
		// The label of the tapped bar's series. It is appended only when it is not empty.
		String yLabel = super.getData().getDataSetByIndex(h.getDataSetIndex()).getLabel();
		if (yLabel.length() > 0) {
			seriesLabel += " (" + yLabel + ")";
		}
		// With label "Q1" and series "Sales", a tap shows "Q1 (Sales): 12.0".
		String message = seriesLabel + ": " + h.getY();
		DeviceUtils.showSnackbar(getContext(), message);
	}

	@Override
	public void onNothingSelected() {}

	/*
	 * Model
	 */

	public void setModel(ChartSettings chartSettings) {

        // A new formatter on every call keeps indices from an earlier model out.
        labelFormatter = new IndexedLabelFormatter();
		ArrayList yValues1 = new ArrayList();
        ArrayList yValues2 = new ArrayList();

        // i advances only for accepted rows, so labels and entry x values stay aligned.
        int i = 0;
        for (String[] row : chartSettings.values) {
            // Rows need at least two cells. A third cell feeds the second series, which may end up
            // shorter.
            if (row.length > 1) {
                labelFormatter.addLabel(row[0]);
                // A row ["Q1","12","7"] as the first accepted row gives (0, 12) in the first
                // series and (0.5, 7) in the second.
                yValues1.add(new BarEntry(i,
                        (float) NumberUtils.parseDouble(row[1])));
                // The second series sits one bar width (0.5) past the first, so each pair stands
                // side by side and a tap on either still truncates to label i.
                if (row.length > 2) {
                    yValues2.add(new BarEntry(i + 0.5f,
                            (float) NumberUtils.parseDouble(row[2])));
                }
                i++;
            }
        }

		// Raw lists, matching BarData's constructor.
		List dataSets = new ArrayList();
		// names needs at least two rows with an index-1 cell, or this throws.
		String seriesLabel1 = chartSettings.names.get(1)[1];
		BaseDataSet barDataSet1 = new BarDataSet(
				yValues1, seriesLabel1);
		// Color.parseColor throws on an unparseable token. The defaults apply only when tokens is
		// too short.
		barDataSet1.setColor(chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA);
		barDataSet1.setDrawValues(false);
		dataSets.add(barDataSet1);

        // The second series depends on names having a third row, not on the data.
        if (chartSettings.names.size() >= 3) {
            String seriesLabel2 = chartSettings.names.get(2)[1];
            BaseDataSet barDataSet2 = new BarDataSet(
                    yValues2, seriesLabel2);
            barDataSet2.setColor(chartSettings.tokens.size() > 1?
                    Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749);
            barDataSet2.setDrawValues(false);
            dataSets.add(barDataSet2);

        }

        // An empty first series label turns the legend off.
        if (seriesLabel1.length() == 0) {
            super.getLegend().setEnabled(false);
        }

        barData = new BarData(dataSets);
        // The bar width of 0.5 matches the 0.5 offset of the second series, so paired bars touch
        // without overlapping.
        barData.setBarWidth(0.5f);

		super.setData(barData);
		// Turns each x index on the axis back into its row label.
		super.getXAxis().setValueFormatter(labelFormatter);
        // A step of 1 keeps the axis from placing ticks at fractions such as 0.5, which would
        // repeat labels.
        super.getXAxis().setGranularity(1f);
        // Uses the count of all value rows, including ones skipped above, not i.
        super.getXAxis().setLabelCount(chartSettings.values.size());

		super.invalidate();

	}

}

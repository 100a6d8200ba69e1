/*
 * Builds a bar chart of one or two series from a ChartSettings, and taps show a snackbar naming
 * the bar's category, series and value. The constructor sets the fixed styling and registers the
 * view as its own selection listener. setModel turns each row that has at least two cells into an
 * x index, a category label and one or two bar heights, then hands the data to the chart. The
 * IndexedLabelFormatter it fills labels the x axis and also names the category in tap messages.
 * onValueSelected reads labelFormatter, which only setModel assigns, so setModel has to run before
 * any tap is handled.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import ui.widget.UiUtils;

public class BarChartView extends BarChart implements OnChartValueSelectedListener {

	/**
	 * Data from the latest setModel call, which is also passed to the chart through setData.
	 */
	protected BarData barData;
	/**
	 * Maps each x index to the first cell of its row; replaced on every setModel call.
	 */
	protected IndexedLabelFormatter labelFormatter;

	public BarChartView(Context context) {
		super(context);

		// An empty description text keeps a description label from being drawn.
		Description description = new Description();
		description.setText("");
		super.setDescription(description);

		super.setPinchZoom(false);
		super.setDrawBarShadow(false);
		super.setDrawGridBackground(false);

		super.getAxisRight().setDrawLabels(false);
		super.getAxisLeft().setDrawGridLines(false);

		super.getXAxis().setDrawGridLines(false);
		super.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		super.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		super.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		super.getLegend().setTextSize(16f);

		// Applies the portrait-only vertical padding shared with other bar charts.
		setVerticalOffset(this);

		super.animateY(500);
		super.setFitBars(true);
		super.setOnChartValueSelectedListener(this);
	}

	/**
	 * Adds 30 dp above and below the plot only in portrait, and leaves offsets untouched in
	 * landscape. It takes any BarChart and uses no BarChartView state.
	 */
	public static void setVerticalOffset(BarChart chart) {
		if (!UiUtils.isLandscape()) {
			float px = UiUtils.dpToPx(30);
			chart.setExtraOffsets(0, px, 0, px);
		}
		chart.getLegend().setTextSize(16f);
	}

	/*
	 * Plot tap
	 */

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// The float x becomes a label index by truncation, and an out-of-range index gives an
		// empty label.
		String seriesLabel = labelFormatter.getAxisLabel(h.getX(), null);
		String yLabel = super.getData().getDataSetByIndex(h.getDataSetIndex()).getLabel();
		// The series name is appended only when it is non-empty, giving messages such as "Jan
		// (Sales): 12.0".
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

        // A fresh formatter keeps labels from an earlier model from piling up ahead of the new
        // ones.
        labelFormatter = new IndexedLabelFormatter();
		ArrayList yValues1 = new ArrayList();
        ArrayList yValues2 = new ArrayList();

        // i advances only for accepted rows, so a row with fewer than two cells leaves no gap and
        // labels stay aligned with entries.
        int i = 0;
        for (String[] row : chartSettings.values) {
            if (row.length >= 2) {
                labelFormatter.addLabel(row[0]);
                yValues1.add(new BarEntry(i,
                        (float) NumberUtils.parseDouble(row[1])));
                // Only rows with a third cell add to the second series, and any other row leaves
                // that index empty there.
                if (row.length >= 3) {
                    yValues2.add(new BarEntry(i,
                            (float) NumberUtils.parseDouble(row[2])));
                }
                i++;
            }
        }

        ArrayList dataSets = new ArrayList();
        // Needs names to hold at least two arrays, the second with at least two cells.
        String seriesLabel1 = chartSettings.names.get(1)[1];
        BaseDataSet barDataSet1
                = new BarDataSet(yValues1, seriesLabel1);
		barDataSet1.setDrawValues(false);
        // The first token is parsed as a color string, with a fixed blue used when there are no
        // tokens.
        barDataSet1.setColor(chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)) : 0xFF5794DA);
        dataSets.add(barDataSet1);

        // The second series exists whenever names has a third entry, even if no row had a third
        // cell.
        if (chartSettings.names.size() >= 3) {
            String seriesLabel2 = chartSettings.names.get(2)[1];
            BaseDataSet barDataSet2
                    = new BarDataSet(yValues2, seriesLabel2);
            barDataSet2.setDrawValues(false);
            barDataSet2.setColor(chartSettings.tokens.size() > 1?
                    Color.parseColor(chartSettings.tokens.get(1)) : 0xFF74B749);
            dataSets.add(barDataSet2);

        }

        // Only disabling happens here, so nothing in this class turns the legend back on.
        if (seriesLabel1.length() == 0) {
            super.getLegend().setEnabled(false);
        }

		barData = new BarData(dataSets);
		
		super.setFitBars(true);
		super.getXAxis().setValueFormatter(labelFormatter);
        // Granularity 1 keeps axis labels on whole indices, so truncation cannot repeat a label at
        // a fractional position.
        super.getXAxis().setGranularity(1f);

        if (chartSettings.names.size() >= 3) {
            barData.setBarWidth(0.45f);
            super.setData(barData);
            // groupBars works on the chart's current data, so it must follow setData. The group
            // width is 2 × (0.45 + 0.02) + 0.06 = 1.0, so group i spans [i, i+1], and bar centres
            // near i+0.265 and i+0.735 still truncate to label i.
            super.groupBars(0, 0.06f, 0.02f);
        } else {
            // A width of 0.9 leaves a 0.1 gap between neighbouring single bars.
            barData.setBarWidth(0.9f);
            super.setData(barData);
        }

		super.invalidate();

	}

}

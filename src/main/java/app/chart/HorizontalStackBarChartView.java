/*
 * Shows each row as one horizontal bar split into two stacked parts, and reports a tapped bar in a
 * snackbar. The constructor fixes the chart's look. setModel builds a fresh IndexedLabelFormatter
 * and a single stacked data set, and onValueSelected reads that formatter, so a tap relies on
 * setModel having run. Rows give a label and two numbers, names gives the two part labels and
 * tokens their colours.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.util.ArrayList;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;

public class HorizontalStackBarChartView extends HorizontalBarChart implements OnChartValueSelectedListener {

	private IndexedLabelFormatter labelFormatter;

	public HorizontalStackBarChartView(Context context) {
		super(context);

		super.setDescription(null);

		super.setPinchZoom(false);
		super.setDrawBarShadow(false);
		super.setDrawGridBackground(false);

		super.getAxisLeft().setDrawGridLines(false);

		super.getXAxis().setDrawGridLines(false);
		super.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		// Uses the same vertical offset as BarChartView so the chart layouts match.
		BarChartView.setVerticalOffset(this);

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
		// The only data set is labelled "", so no series name is appended here.
		String yLabel = super.getData().getDataSetByIndex(h.getDataSetIndex()).getLabel();
		if (yLabel.length() > 0) {
			seriesLabel += " (" + yLabel + ")";
		}
		// The label comes from the tapped x index, so a tap on either part of a bar names the same
		// row.
		String message = seriesLabel + ": " + h.getY();
		DeviceUtils.showSnackbar(getContext(), message);
	}

	@Override
	public void onNothingSelected() {}

	/*
	 * Model
	 */

	public void setModel(ChartSettings chartSettings) {

        labelFormatter = new IndexedLabelFormatter();
		ArrayList yValues = new ArrayList();

        int i = 0;
        for (String[] row : chartSettings.values) {
            // Only rows with three or more cells count. Each becomes one entry holding both
            // values, and extra cells are ignored.
            if (row.length > 2) {
                String label = row[0];
                float y1 = (float) NumberUtils.parseDouble(row[1]);
                float y2 = (float) NumberUtils.parseDouble(row[2]);
                labelFormatter.addLabel(label);
                // A row ["Mon","3","5"] as the first accepted row gives one bar at x 0 with parts
                // of 3 and 5 and a total length of 8.
                yValues.add(new BarEntry(i,
                        new float[]{y1, y2}));
                // i counts accepted rows only, keeping labels and entries aligned.
                i++;
            }
        }

		// The set itself has no label. The two stack names are supplied below.
		BarDataSet barDataSet = new BarDataSet(yValues, "");
        // The first colour paints the first value of every entry and the second colour the second,
        // with defaults only when tokens is too short. Color.parseColor throws on a token it
        // cannot read.
        barDataSet.setColors(
                chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA,
                chartSettings.tokens.size() > 1?
                Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749
        );
		// Unlike the single or grouped views, names must have at least three rows here, or this
		// throws.
		String seriesLabel1 = chartSettings.names.get(1)[1];
        String seriesLabel2 = chartSettings.names.get(2)[1];
		// These become the legend entries for the two parts, in place of the empty set label.
		barDataSet.setStackLabels(new String[]{seriesLabel1 , seriesLabel2});
		barDataSet.setDrawValues(false);

		ArrayList dataSets = new ArrayList();
		dataSets.add(barDataSet);

		// mData is inherited; this class keeps no data field of its own.
		mData = new BarData(dataSets);
		// The width of 0.5 leaves a gap of half a slot between neighbouring bars.
		mData.setBarWidth(0.5f);

		super.setData(mData);
		super.getXAxis().setValueFormatter(labelFormatter);
        // A step of 1 keeps ticks on whole indices, so each label shows once.
        super.getXAxis().setGranularity(1f);
        // Uses the count of all rows, including those skipped above.
        super.getXAxis().setLabelCount(chartSettings.values.size());

		super.invalidate();

	}

}

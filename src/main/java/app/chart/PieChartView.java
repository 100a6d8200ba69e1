/*
 * Draws a donut chart in which each row's second cell is a slice and the first cell is its legend
 * label, with slice text shown as percentages. setModel first reads every row's value and the
 * total, then treats anything below 2 % of the total as small. Small values are summed into one
 * grey "Other" slice. The remaining rows become entries with a matching colors list taken from
 * tokens or a cycled palette. A tap shows the tapped slice's label and entry value in a snackbar.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import ui.widget.UiUtils;

public class PieChartView extends PieChart implements OnChartValueSelectedListener {

	private PieData pieData;

	/**
	 * Fallback palette indexed by row number, so a row keeps the same color even when earlier rows
	 * are merged away.
	 */
	private static int[] sliceColors = {
			0xff5794da, 0xff74b749, 0xffe66700,
			0xffffb400, 0xfff1524c, 0xff7e53c6,
			0xffac725e
	};

	public PieChartView(Context context) {
		super(context);

        // Slice values are drawn as shares of the total and formatted by PercentFormatter.
        super.setUsePercentValues(true);

		super.setDescription(null);
		super.setDragDecelerationFrictionCoef(0.95f);

		super.setDrawHoleEnabled(true);
		super.setHoleColor(Color.TRANSPARENT);

		super.setHoleRadius(50f);
		super.setTransparentCircleColor(Color.WHITE);
		super.setTransparentCircleAlpha(110);
		super.setTransparentCircleRadius(53f);

		super.setDrawSliceText(false);
		super.setDrawCenterText(true);

		super.setRotationAngle(0);
		super.setRotationEnabled(true);

        // Adds 4 dp of padding on every side.
        float px = UiUtils.dpToPx(4);
        super.setExtraOffsets(px, px, px, px);

        // In landscape the legend stands in a vertical column to the right, outside the plot; in
        // portrait it is centred on top and wraps.
        if (UiUtils.isLandscape()) {
            getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
            getLegend().setDrawInside(false);
        } else {
            super.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            super.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            super.getLegend().setWordWrapEnabled(true);
        }
		super.getLegend().setTextSize(16f);

		super.animateY(500);

		super.setTransparentCircleRadius(0f);
		super.setOnChartValueSelectedListener(this);
	}

	/*
	 * Plot tap
	 */

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		float value = e.getY();
		// Every entry this class builds is a PieEntry, so the cast matches its own data.
		String seriesLabel = ((PieEntry) e).getLabel();
		String message = seriesLabel + ": " + value;
		DeviceUtils.showSnackbar(getContext(), message);
	}

	@Override
	public void onNothingSelected() {}

	/*
	 * Model
	 */

	public void setModel(ChartSettings chartSettings) {

		// y has one slot per row, and rows shorter than two cells count as 0, so y indices match
		// the rows of values.
		int count = chartSettings.values.size();
		float[] y = new float[count];
        float total = 0;
        for (int i = 0; i < count; i++) {
            String[] row = chartSettings.values.get(i);
            if (row.length > 1) {
                float yi = (float) NumberUtils.parseDouble(row[1]);
                total += yi;
                y[i] = yi;
            } else {
                y[i] = 0.0f;
            }
        }

        // slices below 2 % of the total are merged into "Other"
        float threshold = total * 2.0f / 100.0f;
        float small = 0;
        // For values 50, 49 and 1, the total is 100 and the threshold is 2, so small becomes 1
        // while 50 and 49 stay as their own slices.
        for (int i = 0; i < y.length; i++) {
            float v = y[i];
            if (v < threshold) {
                small += v;
            }
        }

        ArrayList dataPoints = new ArrayList();
        ArrayList colors = new ArrayList();
        for (int i = 0; i < y.length; i++) {
            float v = y[i];
            // This is the exact complement of v < threshold, so each row lands in one place. A NaN
            // value fails both tests and is dropped, and with a total of 0 the zero rows are all
            // kept.
            if (!(v >= threshold))
                continue;
            String seriesLabel
                    = chartSettings.values.get(i)[0];
            BaseEntry dataPoint = new PieEntry(v, seriesLabel);
            dataPoints.add(dataPoint);
            int color;
            // A row's own token wins; otherwise the palette cycles by row index, so row 8 takes
            // entry 8 % 7 = 1.
            if (i < chartSettings.tokens.size()) {
                color = Color.parseColor(chartSettings.tokens.get(i));
            } else {
                color = sliceColors[i % sliceColors.length];
            }
            colors.add(color);
            // The row's entry from colors is stored on the slice as its attached data.
            if (i < chartSettings.colors.size()) {
                dataPoint.setData(chartSettings.colors.get(i));
            }
        }

        // "Other" appears only when the merged sum is positive, and its grey color is appended
        // with it so entries and colors stay in step.
        if (small > 0) {
            dataPoints.add(new PieEntry(small, "Other"));
            colors.add(0xFFCCCCCC);
        }

		PieDataSet dataSet
                = new PieDataSet(dataPoints, "");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);
		dataSet.setColors(colors);

		pieData = new PieData(dataSet);
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextSize(16f);
		pieData.setValueTextColor(Color.WHITE);

		super.setData(pieData);
        // Clears any highlight left from an earlier model.
        super.highlightValues(null);

		super.invalidate();

	}

}

package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.util.ArrayList;
import java.util.List;

import o0.j_2;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;

public class GroupedBarChartView extends HorizontalBarChart implements t0.d_2 {

	protected o0.a_2 barData;
	private IndexedLabelFormatter labelFormatter;

	public GroupedBarChartView(Context context) {
		super(context);

		super.setDescription(null);

		super.setPinchZoom(false);
		super.setDrawBarShadow(false);
		super.setDrawGridBackground(false);

		super.getAxisLeft().D(false);

		super.getXAxis().D(false);
		super.getXAxis().N(n0.g_2.a_2.BOTTOM);

		BarChartView.setVerticalOffset(this);

		super.h(500);
		super.setFitBars(true);
		super.setOnChartValueSelectedListener(this);
	}

	/*
	 * plot tap
	 */

	@Override
	public void b(j_2 e, q0.c_2 h) {
		// labelFormatter is null until setModel has run.
		String seriesLabel = labelFormatter.a(h.e(), null);
		String yLabel = ((s0.a_2) ((o0.a_2) super.getData()).e(h.c()))
				.J();
		if (yLabel.length() > 0) {
			seriesLabel += " (" + yLabel + ")";
		}
		String message = seriesLabel + ": " + h.g();
		DeviceUtils.showSnackbar(getContext(), message);
	}

	@Override
	public void c() {}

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
                yValues1.add(new o0.c_2(i,
                        (float) NumberUtils.parseDouble(row[1])));
                if (row.length > 2) {
                    yValues2.add(new o0.c_2(i,
                            (float) NumberUtils.parseDouble(row[2])));
                }
                i++;
            }
        }

		List dataSets = new ArrayList();
		// names needs at least two rows with an index-1 cell, or this throws.
		String seriesLabel1 = chartSettings.names.get(1)[1];
		o0.f_2 barDataSet1 = new o0.b_2(
				yValues1, seriesLabel1);
		// Color.parseColor throws on an unparseable token. The defaults apply only when tokens is
		// too short.
		barDataSet1.z0(chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA);
		barDataSet1.C0(false);
		dataSets.add(barDataSet1);

        // The second series depends on names having a third row, not on the data.
        if (chartSettings.names.size() >= 3) {
            String seriesLabel2 = chartSettings.names.get(2)[1];
            o0.f_2 barDataSet2 = new o0.b_2(
                    yValues2, seriesLabel2);
            barDataSet2.z0(chartSettings.tokens.size() > 1?
                    Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749);
            barDataSet2.C0(false);
            dataSets.add(barDataSet2);

        }

        // An empty first series label turns the legend off.
        if (seriesLabel1.length() == 0) {
            super.getLegend().g(false);
        }

        barData = new o0.a_2(dataSets);
        barData.z(0.5f);

		super.setData(barData);
		super.getXAxis().J(labelFormatter);
        super.getXAxis().F(1f);
        // Uses the count of all value rows, including ones skipped above, not i.
        super.getXAxis().G(chartSettings.values.size());

		super.invalidate();

	}

}

package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

import o0.j_2;
import o0.k_2;
import o0.l_2;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;

public class LineChartView extends LineChart implements t0.d_2 {

	protected k_2 lineData;
	protected IndexedLabelFormatter labelFormatter;

	/**
	 * Unlike the bar views, this one does not call setVerticalOffset.
	 */
	public LineChartView(Context context) {
		super(context);

		n0.c_2 description = new n0.c_2();
		description.l("");
		super.setDescription(description);

		super.setPinchZoom(false);
		super.setDrawGridBackground(false);

		super.getAxisRight().E(false);
		super.getAxisLeft().D(false);

		super.getXAxis().D(false);
		super.getXAxis().N(n0.g_2.a_2.BOTTOM);

		super.getLegend().H(n0.e_2.d_2.LEFT);
		super.getLegend().J(n0.e_2.f_2.TOP);

		super.h(500);
		super.setOnChartValueSelectedListener(this);
	}

	/*
	 * Plot tap
	 */

	@Override
	public void b(j_2 e, q0.c_2 h) {
		// labelFormatter is null until setModel has run. The data here is k_2, cast to s0.d_2.
		String seriesLabel = labelFormatter.a(h.e(), null);
		String yLabel = ((s0.d_2) ((k_2) super.getData()).e(
				h.c())).J();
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

        // A new formatter on every call, so stale labels never carry over.
        labelFormatter = new IndexedLabelFormatter();
        ArrayList yValues1 = new ArrayList();
        ArrayList yValues2 = new ArrayList();

        // i advances only for accepted rows, so label k matches entry k.
        int i = 0;
        for (String[] row : chartSettings.values) {
            // Rows need at least two cells. Rows with exactly two leave the second line shorter.
            if (row.length >= 2) {
                labelFormatter.addLabel(row[0]);
                yValues1.add(new j_2(i,
                        (float) NumberUtils.parseDouble(row[1])));
                if (row.length >= 3) {
                    yValues2.add(new j_2(i,
                            (float) NumberUtils.parseDouble(row[2])));
                }
                i++;
            }
        }

		ArrayList dataSets = new ArrayList();
        // names needs at least two rows with an index-1 cell, or this throws.
        String seriesLabel1 = chartSettings.names.get(1)[1];
        l_2 lineDataSet1
                = new l_2(yValues1, seriesLabel1);
        // Color.parseColor throws on a bad token. The defaults apply only when tokens is too
        // short.
        lineDataSet1.z0(chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA);
        lineDataSet1.C0(false);
        lineDataSet1.J0(4f);
        lineDataSet1.K0(false);
        dataSets.add(lineDataSet1);

        // The second line depends on names having a third row, not on the data.
        if (chartSettings.names.size() >= 3) {
            String seriesLabel2 = chartSettings.names.get(2)[1];
            l_2 lineDataSet2
                    = new l_2(yValues2, seriesLabel2);
            lineDataSet2.z0(chartSettings.tokens.size() > 1?
                    Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749);
            lineDataSet2.C0(false);
            lineDataSet2.J0(4f);
            lineDataSet2.K0(false);
            dataSets.add(lineDataSet2);
        }

        // An empty first series label turns the legend off.
        if (seriesLabel1.length() == 0) {
            super.getLegend().g(false);
        }

        lineData = new k_2(dataSets);
        super.getXAxis().J(labelFormatter);
		super.setData(lineData);

		super.invalidate();

	}

}

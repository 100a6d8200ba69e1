package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;

import o0.j_2;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;
import ui.widget.UiUtils;

public class BarChartView extends BarChart implements t0.d_2 {

	protected o0.a_2 barData;
	protected IndexedLabelFormatter labelFormatter;

	public BarChartView(Context context) {
		super(context);

		n0.c_2 description = new n0.c_2();
		description.l("");
		super.setDescription(description);

		super.setPinchZoom(false);
		super.setDrawBarShadow(false);
		super.setDrawGridBackground(false);

		super.getAxisRight().E(false);
		super.getAxisLeft().D(false);

		super.getXAxis().D(false);
		super.getXAxis().N(n0.g_2.a_2.BOTTOM);

		super.getLegend().H(n0.e_2.d_2.CENTER);
		super.getLegend().J(n0.e_2.f_2.TOP);
		super.getLegend().h(16f);

		setVerticalOffset(this);

		super.h(500);
		super.setFitBars(true);
		super.setOnChartValueSelectedListener(this);
	}

	/**
	 * Static so the horizontal bar views can reuse it. The dp offsets apply only in portrait, and
	 * the legend call runs in both orientations.
	 */
	public static void setVerticalOffset(BarChart chart) {
		if (!UiUtils.isLandscape()) {
			float px = UiUtils.dpToPx(30);
			chart.v(0, px, 0, px);
		}
		chart.getLegend().h(16f);
	}

	/*
	 * Plot tap
	 */

	@Override
	public void b(j_2 e, q0.c_2 h) {
		// labelFormatter is assigned only in setModel, so a model must be set before this runs.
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

        // A new formatter on every call, so labels from an earlier model never shift the indices.
        labelFormatter = new IndexedLabelFormatter();
		ArrayList yValues1 = new ArrayList();
        ArrayList yValues2 = new ArrayList();

        // i counts only accepted rows, so label k and entry k stay aligned when short rows are
        // skipped.
        int i = 0;
        for (String[] row : chartSettings.values) {
            // Rows with fewer than two cells add no label and no entry.
            if (row.length >= 2) {
                labelFormatter.addLabel(row[0]);
                yValues1.add(new o0.c_2(i,
                        (float) NumberUtils.parseDouble(row[1])));
                // Rows with exactly two cells add nothing here, so the second series can have
                // fewer entries than the first.
                if (row.length >= 3) {
                    yValues2.add(new o0.c_2(i,
                            (float) NumberUtils.parseDouble(row[2])));
                }
                i++;
            }
        }

        ArrayList dataSets = new ArrayList();
        // names needs at least two rows with an index-1 cell, or this throws.
        String seriesLabel1 = chartSettings.names.get(1)[1];
        o0.f_2 barDataSet1
                = new o0.b_2(yValues1, seriesLabel1);
		barDataSet1.C0(false);
        // Color.parseColor throws IllegalArgumentException on a token it cannot parse. The fixed
        // default is used only when tokens is empty.
        barDataSet1.z0(chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)) : 0xFF5794DA);
        dataSets.add(barDataSet1);

        // Whether a second series exists depends on names alone, not on rows having a third cell.
        if (chartSettings.names.size() >= 3) {
            String seriesLabel2 = chartSettings.names.get(2)[1];
            o0.f_2 barDataSet2
                    = new o0.b_2(yValues2, seriesLabel2);
            barDataSet2.C0(false);
            barDataSet2.z0(chartSettings.tokens.size() > 1?
                    Color.parseColor(chartSettings.tokens.get(1)) : 0xFF74B749);
            dataSets.add(barDataSet2);

        }

        // An empty first series label turns the legend off.
        if (seriesLabel1.length() == 0) {
            super.getLegend().g(false);
        }

		barData = new o0.a_2(dataSets);
		
		super.setFitBars(true);
		super.getXAxis().J(labelFormatter);
        super.getXAxis().F(1f);

        if (chartSettings.names.size() >= 3) {
            // With two series: 2 × (0.45 + 0.02) + 0.06 = 1.0, matching the x step of 1.
            barData.z(0.45f);
            super.setData(barData);
            super.U(0, 0.06f, 0.02f);
        } else {
            barData.z(0.9f);
            super.setData(barData);
        }

		super.invalidate();

	}

}

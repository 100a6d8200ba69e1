package app.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import java.util.ArrayList;

import o0.j_2;
import app.form.ChartSettings;
import app.util.DeviceUtils;
import app.util.NumberUtils;

public class StackedBarChartView extends HorizontalBarChart implements t0.d_2 {

	private IndexedLabelFormatter labelFormatter;

	public StackedBarChartView(Context context) {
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
                yValues.add(new o0.c_2(i,
                        new float[]{y1, y2}));
                // i counts accepted rows only, keeping labels and entries aligned.
                i++;
            }
        }

		// The set itself has no label. The two stack names are supplied below.
		o0.b_2 barDataSet = new o0.b_2(yValues, "");
        barDataSet.B0(
                chartSettings.tokens.size() > 0?
                Color.parseColor(chartSettings.tokens.get(0)):0xFF5794DA,
                chartSettings.tokens.size() > 1?
                Color.parseColor(chartSettings.tokens.get(1)):0xFF74B749
        );
		// Unlike the single or grouped views, names must have at least three rows here, or this
		// throws.
		String seriesLabel1 = chartSettings.names.get(1)[1];
        String seriesLabel2 = chartSettings.names.get(2)[1];
		barDataSet.M0(new String[]{seriesLabel1 , seriesLabel2});
		barDataSet.C0(false);

		ArrayList dataSets = new ArrayList();
		dataSets.add(barDataSet);

		// e is inherited; this class keeps no data field of its own.
		e = new o0.a_2(dataSets);
		((o0.a_2) e).z(0.5f);

		super.setData((o0.a_2) e);
		super.getXAxis().J(labelFormatter);
        super.getXAxis().F(1f);
        // Uses the count of all rows, including those skipped above.
        super.getXAxis().G(chartSettings.values.size());

		super.invalidate();

	}

}

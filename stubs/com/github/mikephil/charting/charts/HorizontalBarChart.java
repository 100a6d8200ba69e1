// Stand-in for MPAndroidChart's HorizontalBarChart (not served): a BarChart whose x runs up the
// left side and whose bars grow to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;

public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) {
		super(context);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}
}

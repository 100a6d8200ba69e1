// Stand-in for MPAndroidChart's AxisBase (not served): the axis settings the chart views use.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

	protected boolean mDrawGridLines = true;
	protected boolean mDrawLabels = true;
	protected float mGranularity = 1f;
	protected int mLabelCount = 6;
	protected ValueFormatter mAxisValueFormatter;

	/** used where no formatter was set: up to two decimals */
	private static final ValueFormatter PLAIN = new ValueFormatter() {
		@Override
		public String getFormattedValue(float value) {
			return new DecimalFormat("#,##0.##").format(value);
		}
	};

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public void setGranularity(float granularity) {
		mGranularity = granularity;
	}

	public float getGranularity() {
		return mGranularity;
	}

	public void setLabelCount(int count) {
		// The count is stored without a clamp, while MPAndroidChart keeps the label count between
		// 2 and 25.
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setValueFormatter(ValueFormatter f) {
		mAxisValueFormatter = f;
	}

	/** The set formatter, or one printing the plain number. */
	public ValueFormatter getValueFormatter() {
		return mAxisValueFormatter != null ? mAxisValueFormatter : PLAIN;
	}
}

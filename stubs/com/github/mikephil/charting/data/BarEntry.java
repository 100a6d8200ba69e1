// Stand-in for MPAndroidChart's BarEntry (not served): a bar, or a stacked bar whose y is the sum
// of its stack values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	private float[] mYVals;

	public BarEntry(float x, float y) {
		super(x, y);
	}

	public BarEntry(float x, float[] vals) {
		super(x, sum(vals));
		mYVals = vals;
	}

	private static float sum(float[] vals) {
		float sum = 0f;
		for (float v : vals) {
			sum += v;
		}
		return sum;
	}

	/** The stack values, or null for a plain bar. */
	public float[] getYVals() {
		return mYVals;
	}

	public boolean isStacked() {
		return mYVals != null;
	}
}

// Stand-in for MPAndroidChart's LineDataSet (not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	private float mLineWidth = 2.5f;
	private boolean mDrawCircles = true;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** In dp. */
	public void setLineWidth(float width) {
		// Stored raw; MPAndroidChart clamps to 0-10 and converts dp to pixels.
		mLineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	@Override
	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}
}

// Stand-in for MPAndroidChart's PieDataSet (not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

	private float mSliceSpace = 0f;
	private float mShift = 18f;

	public PieDataSet(List<PieEntry> yVals, String label) {
		super(yVals, label);
	}

	/** The gap between slices, in dp. */
	public void setSliceSpace(float spaceDp) {
		// Kept as given in dp; MPAndroidChart clamps it to 0–20 and converts it to pixels.
		mSliceSpace = spaceDp;
	}

	@Override
	public float getSliceSpace() {
		return mSliceSpace;
	}

	/** How far a selected slice moves out, in dp. */
	public void setSelectionShift(float shift) {
		mShift = shift;
	}

	@Override
	public float getSelectionShift() {
		return mShift;
	}
}

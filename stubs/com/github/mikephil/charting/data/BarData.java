// Stand-in for MPAndroidChart's BarData (not served): bar data sets and the bar width in x units.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

	private float mBarWidth = 0.85f;

	public BarData(List<IBarDataSet> dataSets) {
		super(dataSets);
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public float getBarWidth() {
		return mBarWidth;
	}

	/**
	 * Places the bars of equal index side by side: group k starts at fromX + k * group width,
	 * where the group width is the data sets' bars and spaces plus groupSpace.
	 */
	public void groupBars(float fromX, float groupSpace, float barSpace) {
		// Unlike MPAndroidChart, this places bars by rounded x rather than entry index, and
		// doesn't throw on fewer than two sets.
		int setCount = mDataSets.size();
		float groupWidth = setCount * (mBarWidth + barSpace) + groupSpace;
		for (int s = 0; s < setCount; s++) {
			IBarDataSet set = mDataSets.get(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				BarEntry e = set.getEntryForIndex(i);
				int group = Math.round(e.getX());
				e.setX(fromX + group * groupWidth + groupSpace / 2f
						+ s * (mBarWidth + barSpace) + barSpace / 2f + mBarWidth / 2f);
			}
		}
	}
}

// Stand-in for MPAndroidChart's PieData (not served): a pie's single data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;

public class PieData extends ChartData<IPieDataSet> {

	public PieData(IPieDataSet dataSet) {
		super(new ArrayList<IPieDataSet>());
		mDataSets.add(dataSet);
	}

	public IPieDataSet getDataSet() {
		return mDataSets.get(0);
	}

	public float getYValueSum() {
		float sum = 0f;
		IPieDataSet set = getDataSet();
		for (int i = 0; i < set.getEntryCount(); i++) {
			sum += set.getEntryForIndex(i).getY();
		}
		return sum;
	}
}

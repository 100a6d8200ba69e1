// Stand-in for MPAndroidChart's BaseDataSet (not served): a data set's label, colours and whether
// its values are written next to them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {

	protected List<Integer> mColors = new ArrayList<>();
	private String mLabel;
	protected boolean mDrawValues = true;

	public BaseDataSet(String label) {
		mColors.add(0xFF8CEAFF);
		mLabel = label;
	}

	public void setColor(int color) {
		mColors.clear();
		mColors.add(color);
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public void setColors(int... colors) {
		mColors = new ArrayList<>();
		for (int color : colors) {
			mColors.add(color);
		}
	}

	@Override
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}
}

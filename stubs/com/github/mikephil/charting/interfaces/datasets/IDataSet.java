// Stand-in for MPAndroidChart's IDataSet (not served): what the renderer reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

	String getLabel();

	int getEntryCount();

	T getEntryForIndex(int index);

	/** The colour of entry (or stack slot) index, cycling through the set's colours. */
	int getColor(int index);

	boolean isDrawValuesEnabled();
}

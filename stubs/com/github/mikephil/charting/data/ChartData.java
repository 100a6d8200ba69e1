// Stand-in for MPAndroidChart's ChartData (not served): the data sets of a chart, their value
// ranges and how their values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

	/** used where no formatter was set: up to two decimals */
	private static final ValueFormatter PLAIN = new ValueFormatter() {
		@Override
		public String getFormattedValue(float value) {
			return new DecimalFormat("#,##0.##").format(value);
		}
	};

	protected List<T> mDataSets;
	private ValueFormatter mValueFormatter;
	/** in dp */
	private float mValueTextSize = 9f;
	private int mValueTextColor = Color.BLACK;

	public ChartData(List<T> dataSets) {
		mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		if (index < 0 || index >= mDataSets.size()) {
			return null;
		}
		return mDataSets.get(index);
	}

	/**
	 * Picks the entry by the highlight's entry index, unlike MPAndroidChart, which looks it up in
	 * that data set by the highlight's x and y.
	 */
	public Entry getEntryForHighlight(Highlight h) {
		T set = getDataSetByIndex(h.getDataSetIndex());
		if (set == null || h.getEntryIndex() < 0 || h.getEntryIndex() >= set.getEntryCount()) {
			return null;
		}
		return set.getEntryForIndex(h.getEntryIndex());
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter != null ? mValueFormatter : PLAIN;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	/**
	 * Recomputed on each call, where MPAndroidChart caches the range until notifyDataChanged; with
	 * no entries this gives 0 rather than the library's Float.MAX_VALUE.
	 */
	public float getXMin() {
		float min = Float.MAX_VALUE;
		for (T set : mDataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				min = Math.min(min, set.getEntryForIndex(i).getX());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public float getXMax() {
		float max = -Float.MAX_VALUE;
		for (T set : mDataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				max = Math.max(max, set.getEntryForIndex(i).getX());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	/** The lowest value, or of a stacked entry its negative part. */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : mDataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				min = Math.min(min, low(set.getEntryForIndex(i)));
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	/** The highest value, or of a stacked entry its positive part. */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : mDataSets) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				max = Math.max(max, high(set.getEntryForIndex(i)));
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	private static float low(Entry e) {
		if (e instanceof BarEntry && ((BarEntry) e).isStacked()) {
			float neg = 0f;
			for (float v : ((BarEntry) e).getYVals()) {
				if (v < 0) neg += v;
			}
			return neg;
		}
		return e.getY();
	}

	private static float high(Entry e) {
		if (e instanceof BarEntry && ((BarEntry) e).isStacked()) {
			float pos = 0f;
			for (float v : ((BarEntry) e).getYVals()) {
				if (v > 0) pos += v;
			}
			return pos;
		}
		return e.getY();
	}
}

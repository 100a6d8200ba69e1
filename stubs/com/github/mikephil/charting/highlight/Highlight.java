// Stand-in for MPAndroidChart's Highlight (not served): which value of which data set was picked.
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final float mX;
	private final float mY;
	private final int mDataSetIndex;
	/** index of the entry within its data set */
	private final int mEntryIndex;

	/**
	 * The entry index has no counterpart in MPAndroidChart's Highlight.
	 */
	public Highlight(float x, float y, int dataSetIndex, int entryIndex) {
		mX = x;
		mY = y;
		mDataSetIndex = dataSetIndex;
		mEntryIndex = entryIndex;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public int getDataSetIndex() {
		return mDataSetIndex;
	}

	public int getEntryIndex() {
		return mEntryIndex;
	}
}

// Stand-in for MPAndroidChart's Legend (not served): where the chart draws its colour keys.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	public enum LegendHorizontalAlignment {
		LEFT, CENTER, RIGHT
	}

	public enum LegendVerticalAlignment {
		TOP, CENTER, BOTTOM
	}

	public enum LegendOrientation {
		HORIZONTAL, VERTICAL
	}

	private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
	private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
	private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
	private boolean mDrawInside = false;
	private boolean mWordWrapEnabled = false;

	public void setHorizontalAlignment(LegendHorizontalAlignment value) {
		mHorizontalAlignment = value;
	}

	public LegendHorizontalAlignment getHorizontalAlignment() {
		return mHorizontalAlignment;
	}

	public void setVerticalAlignment(LegendVerticalAlignment value) {
		mVerticalAlignment = value;
	}

	public LegendVerticalAlignment getVerticalAlignment() {
		return mVerticalAlignment;
	}

	public void setOrientation(LegendOrientation value) {
		mOrientation = value;
	}

	public LegendOrientation getOrientation() {
		return mOrientation;
	}

	public void setDrawInside(boolean value) {
		mDrawInside = value;
	}

	public boolean isDrawInsideEnabled() {
		return mDrawInside;
	}

	public void setWordWrapEnabled(boolean enabled) {
		mWordWrapEnabled = enabled;
	}

	public boolean isWordWrapEnabled() {
		return mWordWrapEnabled;
	}
}

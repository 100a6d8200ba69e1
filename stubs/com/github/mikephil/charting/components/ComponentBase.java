// Stand-in for MPAndroidChart's ComponentBase (not served by the registries): the settings the
// chart views give a legend, axis or description, read by the plain renderer in Chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

	protected boolean mEnabled = true;
	/** in dp, turned into pixels when drawn */
	protected float mTextSize = 10f;
	protected int mTextColor = Color.BLACK;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTextSize(float size) {
		// The size is not clamped here; MPAndroidChart limits it to 6 to 24 dp.
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public int getTextColor() {
		return mTextColor;
	}
}

// Stand-in for MPAndroidChart's BaseEntry (not served): a value with an optional attached object.
package com.github.mikephil.charting.data;

public abstract class BaseEntry {

	private float y;
	private Object mData;

	public BaseEntry(float y) {
		this.y = y;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setData(Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}
}

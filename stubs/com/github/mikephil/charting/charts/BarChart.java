// Stand-in for MPAndroidChart's BarChart (not served): draws each bar (or stack of bars) as a
// filled rectangle; a tap on a bar selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

	protected boolean mDrawBarShadow = false;
	protected boolean mFitBars = false;

	public BarChart(Context context) {
		super(context);
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	/** Keeps half a bar of room beside the first and last bar so no bar is cut. */
	public void setFitBars(boolean enabled) {
		mFitBars = enabled;
	}

	/** See BarData.groupBars. */
	public void groupBars(float fromX, float groupSpace, float barSpace) {
		mData.groupBars(fromX, groupSpace, barSpace);
		invalidate();
	}

	@Override
	protected float getXPadding() {
		// Without fit bars this stub still keeps 0.5 of x beside the first and last value, while
		// MPAndroidChart then keeps no room, so half of each end bar falls outside.
		return mFitBars ? mData.getBarWidth() / 2f : 0.5f;
	}

	/** The pixel rectangle between values y1 and y2 of the bar at x. */
	private RectF barRect(float x, float y1, float y2) {
		float half = mData.getBarWidth() / 2f;
		float[] a = toPixel(x - half, y1);
		float[] b = toPixel(x + half, y2);
		return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
	}

	/** The pixel rectangles of an entry: one per stack value, or one for a plain bar. */
	private RectF[] barRects(BarEntry e) {
		if (!e.isStacked()) {
			return new RectF[] {barRect(e.getX(), 0f, e.getY())};
		}
		float[] vals = e.getYVals();
		RectF[] rects = new RectF[vals.length];
		float pos = 0f, neg = 0f;
		for (int k = 0; k < vals.length; k++) {
			if (vals[k] >= 0) {
				rects[k] = barRect(e.getX(), pos, pos + vals[k]);
				pos += vals[k];
			} else {
				rects[k] = barRect(e.getX(), neg, neg + vals[k]);
				neg += vals[k];
			}
		}
		return rects;
	}

	@Override
	protected void drawValues(Canvas canvas) {
		mRenderPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextSize(dp(mData.getValueTextSize()));
		mTextPaint.setColor(mData.getValueTextColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int s = 0; s < mData.getDataSetCount(); s++) {
			IBarDataSet set = mData.getDataSetByIndex(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				BarEntry e = set.getEntryForIndex(i);
				RectF[] rects = barRects(e);
				if (mDrawBarShadow) {
					mRenderPaint.setColor(Color.rgb(215, 215, 215));
					RectF all = barRect(e.getX(), mYMin, mYMax);
					canvas.drawRect(all, mRenderPaint);
				}
				for (int k = 0; k < rects.length; k++) {
					mRenderPaint.setColor(set.getColor(e.isStacked() ? k : i));
					canvas.drawRect(rects[k], mRenderPaint);
				}
				if (isHighlighted(s, i)) {
					mRenderPaint.setColor(Color.argb(120, 0, 0, 0));
					for (RectF r : rects) {
						canvas.drawRect(r, mRenderPaint);
					}
				}
				if (set.isDrawValuesEnabled()) {
					float[] top = toPixel(e.getX(), e.getY());
					String text = mData.getValueFormatter().getFormattedValue(e.getY());
					if (isHorizontal()) {
						mTextPaint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(text, top[0] + dp(4f), top[1] - (mTextPaint.ascent() + mTextPaint.descent()) / 2f,
								mTextPaint);
					} else {
						canvas.drawText(text, top[0], top[1] - dp(4f), mTextPaint);
					}
				}
			}
		}
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	@Override
	public Highlight getHighlightByTouchPoint(float x, float y) {
		if (mData == null) {
			return null;
		}
		prepare();
		// the last drawn bar is on top
		for (int s = mData.getDataSetCount() - 1; s >= 0; s--) {
			IBarDataSet set = mData.getDataSetByIndex(s);
			for (int i = set.getEntryCount() - 1; i >= 0; i--) {
				BarEntry e = set.getEntryForIndex(i);
				RectF[] rects = barRects(e);
				for (int k = 0; k < rects.length; k++) {
					// Only a touch inside a drawn bar selects it; MPAndroidChart's highlighter
					// picks the entry nearest in x, even for a touch above a bar.
					if (rects[k].contains(x, y)) {
						float value = e.isStacked() ? e.getYVals()[k] : e.getY();
						return new Highlight(e.getX(), value, s, i);
					}
				}
			}
		}
		return null;
	}
}

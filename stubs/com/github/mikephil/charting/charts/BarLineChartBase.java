// Stand-in for MPAndroidChart's BarLineChartBase (not served): the x axis and the two y axes of
// bar and line charts, and the mapping of values to pixels. No zoom or drag.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

	protected YAxis mAxisLeft = new YAxis();
	protected YAxis mAxisRight = new YAxis();
	protected boolean mPinchZoomEnabled = false;
	protected boolean mDrawGridBackground = false;

	/** value ranges shown, set by calcMinMax() */
	protected float mXMin, mXMax, mYMin, mYMax;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public void setPinchZoom(boolean enabled) {
		// This stub has no zoom, so the flag changes nothing; in MPAndroidChart it lets a pinch
		// scale both axes at once.
		mPinchZoomEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/** True where x runs up the left side and values run across (horizontal bars). */
	protected boolean isHorizontal() {
		return false;
	}

	/** Half the space kept beside the first and last x value. */
	protected float getXPadding() {
		return 0.5f;
	}

	@Override
	protected void calcMinMax() {
		float xPad = getXPadding();
		mXMin = mData.getXMin() - xPad;
		mXMax = mData.getXMax() + xPad;
		// Both y axes share one range, which always includes zero and gets 10% extra room only
		// above; MPAndroidChart gives each axis the range of its own data sets, with 10% room
		// above and below, or a custom minimum or maximum.
		mYMin = Math.min(0f, mData.getYMin());
		mYMax = Math.max(0f, mData.getYMax());
		if (mYMax == mYMin) {
			mYMax = mYMin + 1f;
		}
		mYMax += (mYMax - mYMin) * 0.1f;

		// room for the axis labels
		float gap = dp(4f);
		mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
		float xLabelHeight = mTextPaint.getFontSpacing() + gap;
		float xLabelWidth = 0f;
		for (float x : xLabelPositions()) {
			xLabelWidth = Math.max(xLabelWidth, mTextPaint.measureText(xLabel(x)));
		}
		xLabelWidth += gap;
		boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
		boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		if (isHorizontal()) {
			if (xLabels) {
				if (xAtBottom) mContentRect.left += xLabelWidth; else mContentRect.right -= xLabelWidth;
			}
			if (drawsLabels(mAxisLeft)) mContentRect.top += yLabelHeight(mAxisLeft) + gap;
			if (drawsLabels(mAxisRight)) mContentRect.bottom -= yLabelHeight(mAxisRight) + gap;
			// half of the last value label reaches past the end of the bars
			if (drawsLabels(mAxisLeft) || drawsLabels(mAxisRight)) {
				mContentRect.right -= Math.max(yLabelWidth(mAxisLeft), yLabelWidth(mAxisRight)) / 2f;
			}
		} else {
			if (xLabels) {
				if (xAtBottom) mContentRect.bottom -= xLabelHeight; else mContentRect.top += xLabelHeight;
			}
			if (drawsLabels(mAxisLeft)) mContentRect.left += yLabelWidth(mAxisLeft) + gap;
			if (drawsLabels(mAxisRight)) mContentRect.right -= yLabelWidth(mAxisRight) + gap;
			// half of the top value label reaches above the data
			if (drawsLabels(mAxisLeft) || drawsLabels(mAxisRight)) mContentRect.top += yLabelHeight(mAxisLeft) / 2f;
		}
	}

	private static boolean drawsLabels(AxisBase axis) {
		return axis.isEnabled() && axis.isDrawLabelsEnabled();
	}

	private float yLabelWidth(YAxis axis) {
		mTextPaint.setTextSize(dp(axis.getTextSize()));
		float w = 0f;
		for (float v : yLabelValues(axis)) {
			w = Math.max(w, mTextPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
		}
		return w;
	}

	private float yLabelHeight(YAxis axis) {
		mTextPaint.setTextSize(dp(axis.getTextSize()));
		return mTextPaint.getFontSpacing();
	}

	/** Round steps (1, 2 or 5 times a power of ten) over the value range, about labelCount of them. */
	private float[] yLabelValues(YAxis axis) {
		// MPAndroidChart instead rounds this raw step to one significant digit, so its label steps
		// can differ from the 1, 2, 5 or 10 picked here.
		double raw = (mYMax - mYMin) / Math.max(1, axis.getLabelCount());
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double interval = magnitude;
		for (double m : new double[] {1, 2, 5, 10}) {
			interval = m * magnitude;
			if (interval >= raw) break;
		}
		double first = Math.ceil(mYMin / interval) * interval;
		int count = (int) Math.floor((mYMax - first) / interval + 1e-6) + 1;
		float[] values = new float[Math.max(0, count)];
		for (int i = 0; i < values.length; i++) {
			values[i] = (float) (first + i * interval);
		}
		return values;
	}

	/** whole multiples of the granularity in the x range, at most about labelCount of them */
	private float[] xLabelPositions() {
		float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
		float range = mXMax - mXMin;
		int maxCount = Math.max(1, mXAxis.getLabelCount());
		if (range / step > maxCount) {
			step = (float) Math.ceil(range / maxCount / step) * step;
		}
		float first = (float) Math.ceil(mXMin / step) * step;
		int count = Math.max(0, (int) Math.floor((mXMax - first) / step) + 1);
		float[] positions = new float[count];
		for (int i = 0; i < count; i++) {
			positions[i] = first + i * step;
		}
		return positions;
	}

	private String xLabel(float x) {
		return mXAxis.getValueFormatter().getAxisLabel(x, mXAxis);
	}

	/** The pixel of value point (x, y). */
	protected float[] toPixel(float x, float y) {
		float fx = (x - mXMin) / (mXMax - mXMin);
		float fy = (y - mYMin) / (mYMax - mYMin);
		if (isHorizontal()) {
			return new float[] {mContentRect.left + fy * mContentRect.width(),
					mContentRect.bottom - fx * mContentRect.height()};
		}
		return new float[] {mContentRect.left + fx * mContentRect.width(),
				mContentRect.bottom - fy * mContentRect.height()};
	}

	@Override
	protected void drawData(Canvas canvas) {
		if (mDrawGridBackground) {
			mRenderPaint.setStyle(Paint.Style.FILL);
			mRenderPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContentRect, mRenderPaint);
		}
		drawAxes(canvas);
		drawValues(canvas);
	}

	/** Draws the entries of every data set. */
	protected abstract void drawValues(Canvas canvas);

	private void drawAxes(Canvas canvas) {
		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setColor(Color.GRAY);
		line.setStrokeWidth(1f);
		float gap = dp(4f);
		// Any position but BOTTOM is drawn at the top, outside the data; MPAndroidChart can also
		// put the labels on both sides or inside the chart.
		boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;

		// x axis labels and grid lines
		mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
		mTextPaint.setColor(mXAxis.getTextColor());
		for (float x : xLabelPositions()) {
			float[] p = toPixel(x, mYMin);
			if (isHorizontal()) {
				if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
					canvas.drawLine(mContentRect.left, p[1], mContentRect.right, p[1], line);
				}
				if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
					mTextPaint.setTextAlign(xAtBottom ? Paint.Align.RIGHT : Paint.Align.LEFT);
					canvas.drawText(xLabel(x), xAtBottom ? mContentRect.left - gap : mContentRect.right + gap,
							p[1] - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
				}
			} else {
				if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
					canvas.drawLine(p[0], mContentRect.top, p[0], mContentRect.bottom, line);
				}
				if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
					mTextPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(xLabel(x), p[0], xAtBottom ? mContentRect.bottom - mTextPaint.ascent() + gap
							: mContentRect.top - mTextPaint.descent() - gap, mTextPaint);
				}
			}
		}

		// y axes: the left one before (above) the data, the right one after (below) it
		drawYAxis(canvas, mAxisLeft, true, line, gap);
		drawYAxis(canvas, mAxisRight, false, line, gap);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean left, Paint line, float gap) {
		if (!axis.isEnabled()) {
			return;
		}
		mTextPaint.setTextSize(dp(axis.getTextSize()));
		mTextPaint.setColor(axis.getTextColor());
		// Grid lines come only from the left axis; MPAndroidChart draws them for the right axis as
		// well when that axis has them enabled.
		for (float v : yLabelValues(axis)) {
			float[] p = toPixel(mXMin, v);
			String label = axis.getValueFormatter().getAxisLabel(v, axis);
			if (isHorizontal()) {
				if (left && axis.isDrawGridLinesEnabled()) {
					canvas.drawLine(p[0], mContentRect.top, p[0], mContentRect.bottom, line);
				}
				if (axis.isDrawLabelsEnabled()) {
					mTextPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(label, p[0], left ? mContentRect.top - mTextPaint.descent() - gap
							: mContentRect.bottom - mTextPaint.ascent() + gap, mTextPaint);
				}
			} else {
				if (left && axis.isDrawGridLinesEnabled()) {
					canvas.drawLine(mContentRect.left, p[1], mContentRect.right, p[1], line);
				}
				if (axis.isDrawLabelsEnabled()) {
					mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
					canvas.drawText(label, left ? mContentRect.left - gap : mContentRect.right + gap,
							p[1] - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
				}
			}
		}
	}
}

// Stand-in for MPAndroidChart's LineChart (not served): draws each data set as a polyline, with
// a dot per entry when circles are on; a tap near a point selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	@Override
	protected void drawValues(Canvas canvas) {
		mTextPaint.setTextSize(dp(mData.getValueTextSize()));
		mTextPaint.setColor(mData.getValueTextColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int s = 0; s < mData.getDataSetCount(); s++) {
			ILineDataSet set = mData.getDataSetByIndex(s);
			Path path = new Path();
			for (int i = 0; i < set.getEntryCount(); i++) {
				float[] p = toPixel(set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY());
				if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
			}
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
			mRenderPaint.setColor(set.getColor(0));
			canvas.drawPath(path, mRenderPaint);
			mRenderPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float[] p = toPixel(e.getX(), e.getY());
				if (set.isDrawCirclesEnabled()) {
					mRenderPaint.setColor(set.getColor(i));
					canvas.drawCircle(p[0], p[1], dp(4f), mRenderPaint);
				}
				if (isHighlighted(s, i)) {
					// A highlighted point gets a black ring here, where MPAndroidChart draws
					// highlight lines through the point in the set's highlight colour.
					mRenderPaint.setStyle(Paint.Style.STROKE);
					mRenderPaint.setStrokeWidth(dp(1f));
					mRenderPaint.setColor(0xFF000000);
					canvas.drawCircle(p[0], p[1], dp(8f), mRenderPaint);
					mRenderPaint.setStyle(Paint.Style.FILL);
				}
				if (set.isDrawValuesEnabled()) {
					canvas.drawText(mData.getValueFormatter().getFormattedValue(e.getY()), p[0], p[1] - dp(6f),
							mTextPaint);
				}
			}
		}
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	/** The point nearest the touch, if within 24 dp. */
	@Override
	public Highlight getHighlightByTouchPoint(float x, float y) {
		if (mData == null) {
			return null;
		}
		prepare();
		Highlight nearest = null;
		// MPAndroidChart matches on the nearest x value first and by default allows up to 500 dp.
		float best = dp(24f);
		for (int s = 0; s < mData.getDataSetCount(); s++) {
			ILineDataSet set = mData.getDataSetByIndex(s);
			for (int i = 0; i < set.getEntryCount(); i++) {
				Entry e = set.getEntryForIndex(i);
				float[] p = toPixel(e.getX(), e.getY());
				float d = (float) Math.hypot(p[0] - x, p[1] - y);
				if (d <= best) {
					best = d;
					nearest = new Highlight(e.getX(), e.getY(), s, i);
				}
			}
		}
		return nearest;
	}
}

// Stand-in for MPAndroidChart's PieChart (not served): draws the entries as slices (a ring when
// the hole is on), writes each slice's value (or percent) in it, and selects the slice under a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart<PieData> {

	private boolean mUsePercentValues = false;
	private boolean mDrawHole = true;
	private int mHoleColor = Color.WHITE;
	/** percent of the radius */
	private float mHoleRadiusPercent = 50f;
	private int mTransparentCircleColor = Color.WHITE;
	private int mTransparentCircleAlpha = 100;
	/** percent of the radius */
	private float mTransparentCircleRadiusPercent = 55f;
	private boolean mDrawEntryLabels = true;
	private boolean mDrawCenterText = true;
	/** where the first slice starts, in degrees clockwise from 3 o'clock */
	private float mRotationAngle = 270f;
	private boolean mRotateEnabled = true;

	public PieChart(Context context) {
		super(context);
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	public void setTransparentCircleColor(int color) {
		mTransparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		mTransparentCircleAlpha = alpha;
	}

	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadiusPercent = percent;
	}

	public void setDrawSliceText(boolean enabled) {
		mDrawEntryLabels = enabled;
	}

	/** There is no center text to draw unless one is given; kept for the setting only. */
	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	/** This plain renderer does not rotate by drag; kept for the setting only. */
	public void setRotationEnabled(boolean enabled) {
		mRotateEnabled = enabled;
	}

	private float radius() {
		float shift = dp(mData.getDataSet().getSelectionShift());
		return Math.max(0f, Math.min(mContentRect.width(), mContentRect.height()) / 2f - shift);
	}

	/** The sweep of each slice in degrees. */
	private float[] sweeps() {
		IPieDataSet set = mData.getDataSet();
		float sum = mData.getYValueSum();
		float[] sweeps = new float[set.getEntryCount()];
		for (int i = 0; i < sweeps.length; i++) {
			// The signed y value is used, so a negative entry gives a negative sweep here;
			// MPAndroidChart sizes each slice by the absolute value.
			sweeps[i] = sum == 0f ? 0f : set.getEntryForIndex(i).getY() / sum * 360f;
		}
		return sweeps;
	}

	@Override
	protected void drawData(Canvas canvas) {
		IPieDataSet set = mData.getDataSet();
		float cx = mContentRect.centerX(), cy = mContentRect.centerY();
		float r = radius();
		float inner = mDrawHole ? r * mHoleRadiusPercent / 100f : 0f;
		float[] sweeps = sweeps();
		float space = sweeps.length > 1 && r > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / r) : 0f;
		float sum = mData.getYValueSum();

		mRenderPaint.setStyle(Paint.Style.FILL);
		float angle = mRotationAngle;
		for (int i = 0; i < sweeps.length; i++) {
			float sweep = Math.max(0f, sweeps[i] - space);
			float start = angle + Math.min(space, sweeps[i]) / 2f;
			float dx = 0f, dy = 0f;
			if (isHighlighted(0, i)) {
				double mid = Math.toRadians(angle + sweeps[i] / 2f);
				dx = (float) Math.cos(mid) * dp(set.getSelectionShift());
				dy = (float) Math.sin(mid) * dp(set.getSelectionShift());
			}
			Path path = new Path();
			path.arcTo(new RectF(cx + dx - r, cy + dy - r, cx + dx + r, cy + dy + r), start, sweep);
			if (inner > 0f) {
				path.arcTo(new RectF(cx + dx - inner, cy + dy - inner, cx + dx + inner, cy + dy + inner),
						start + sweep, -sweep);
			} else {
				path.lineTo(cx + dx, cy + dy);
			}
			path.close();
			mRenderPaint.setColor(set.getColor(i));
			canvas.drawPath(path, mRenderPaint);
			angle += sweeps[i];
		}

		if (mDrawHole) {
			float ring = r * mTransparentCircleRadiusPercent / 100f;
			if (ring > inner) {
				mRenderPaint.setColor(mTransparentCircleColor);
				mRenderPaint.setAlpha(mTransparentCircleAlpha);
				canvas.drawCircle(cx, cy, ring, mRenderPaint);
			}
			if (Color.alpha(mHoleColor) > 0 && inner > 0f) {
				mRenderPaint.setColor(mHoleColor);
				canvas.drawCircle(cx, cy, inner, mRenderPaint);
			}
		}

		// each slice's value (percent of the total when set) and label at the middle of its ring
		mTextPaint.setTextSize(dp(mData.getValueTextSize()));
		mTextPaint.setColor(mData.getValueTextColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		float textRadius = inner > 0f ? (r + inner) / 2f : r * 0.6f;
		angle = mRotationAngle;
		for (int i = 0; i < sweeps.length; i++) {
			PieEntry e = set.getEntryForIndex(i);
			double mid = Math.toRadians(angle + sweeps[i] / 2f);
			float x = cx + (float) Math.cos(mid) * textRadius;
			float y = cy + (float) Math.sin(mid) * textRadius;
			if (set.isDrawValuesEnabled()) {
				float value = mUsePercentValues && sum != 0f ? e.getY() / sum * 100f : e.getY();
				canvas.drawText(mData.getValueFormatter().getFormattedValue(value), x, y, mTextPaint);
			}
			if (mDrawEntryLabels && e.getLabel() != null) {
				// Entry labels use the value text colour and size here, while MPAndroidChart draws
				// them with their own paint, which defaults to white at 13 dp.
				canvas.drawText(e.getLabel(), x, y + mTextPaint.getFontSpacing(), mTextPaint);
			}
			angle += sweeps[i];
		}
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	/** The slice at the touch angle, if the touch is inside the pie. */
	@Override
	public Highlight getHighlightByTouchPoint(float x, float y) {
		if (mData == null) {
			return null;
		}
		prepare();
		float dx = x - mContentRect.centerX(), dy = y - mContentRect.centerY();
		if (Math.hypot(dx, dy) > radius()) {
			return null;
		}
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
		angle = ((angle % 360f) + 360f) % 360f;
		float[] sweeps = sweeps();
		float end = 0f;
		for (int i = 0; i < sweeps.length; i++) {
			end += sweeps[i];
			if (angle < end) {
				return new Highlight(i, mData.getDataSet().getEntryForIndex(i).getY(), 0, i);
			}
		}
		return null;
	}
}

// Stand-in for MPAndroidChart's Chart (the chart library is not served by the registries): holds
// the data, legend, description and x axis, draws them plainly (no animation, zoom or drag), and
// on a tap picks the value under the finger and tells the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

	protected T mData;
	protected Description mDescription = new Description();
	protected Legend mLegend = new Legend();
	protected XAxis mXAxis = new XAxis();
	protected OnChartValueSelectedListener mSelectionListener;
	protected Highlight[] mIndicesToHighlight;
	protected float mDragDecelerationFrictionCoef = 0.9f;
	private float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;

	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** the area left for the data once offsets and the legend are taken off; set by prepare() */
	protected final RectF mContentRect = new RectF();

	private final List<String> mLegendLabels = new ArrayList<>();
	private final List<Integer> mLegendColors = new ArrayList<>();

	public Chart(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setData(T data) {
		mData = data;
		mIndicesToHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setDescription(Description desc) {
		mDescription = desc;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	/** Extra space around the chart, in pixels. */
	public void setExtraOffsets(float left, float top, float right, float bottom) {
		// Offsets are stored as given, in pixels, while MPAndroidChart takes them in dp and
		// converts them to pixels, so the same numbers give less space here on dense screens.
		mExtraLeftOffset = left;
		mExtraTopOffset = top;
		mExtraRightOffset = right;
		mExtraBottomOffset = bottom;
		invalidate();
	}

	public void setDragDecelerationFrictionCoef(float newValue) {
		// The value is stored without a clamp and never read, since this renderer has no drag;
		// MPAndroidChart clamps it to the range 0 to 0.999.
		mDragDecelerationFrictionCoef = newValue;
	}

	/** This plain renderer does not animate: the data is drawn at once. */
	public void animateY(int durationMillis) {
		invalidate();
	}

	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	public Highlight[] getHighlighted() {
		return mIndicesToHighlight;
	}

	protected boolean isHighlighted(int dataSetIndex, int entryIndex) {
		if (mIndicesToHighlight == null) {
			return false;
		}
		for (Highlight h : mIndicesToHighlight) {
			if (h != null && h.getDataSetIndex() == dataSetIndex && h.getEntryIndex() == entryIndex) {
				return true;
			}
		}
		return false;
	}

	/** The value drawn at the given pixel, or null. */
	public abstract Highlight getHighlightByTouchPoint(float x, float y);

	/** Draws the data sets inside mContentRect. */
	protected abstract void drawData(Canvas canvas);

	/** Works out the value ranges, and takes the space axis labels need off mContentRect. */
	protected void calcMinMax() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
			Entry e = h != null ? mData.getEntryForHighlight(h) : null;
			// Tapping the value that is already highlighted selects it again here, where
			// MPAndroidChart's tap handling clears the highlight and reports nothing selected.
			if (e == null) {
				highlightValues(null);
				if (mSelectionListener != null) {
					mSelectionListener.onNothingSelected();
				}
			} else {
				highlightValues(new Highlight[] {h});
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(e, h);
				}
			}
			performClick();
		}
		return true;
	}

	/**
	 * Child views are never laid out here, unlike MPAndroidChart's Chart, which lays out each
	 * child over the whole view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	protected float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** Sets mContentRect for the current size, data and legend. */
	protected void prepare() {
		mContentRect.set(getPaddingLeft() + mExtraLeftOffset, getPaddingTop() + mExtraTopOffset,
				getWidth() - getPaddingRight() - mExtraRightOffset,
				getHeight() - getPaddingBottom() - mExtraBottomOffset);
		collectLegend();
		if (mLegend.isEnabled() && !mLegendLabels.isEmpty() && !mLegend.isDrawInsideEnabled()) {
			mTextPaint.setTextSize(dp(mLegend.getTextSize()));
			if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
				float w = legendWidth();
				if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
					mContentRect.right -= w;
				} else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
					mContentRect.left += w;
				}
			} else {
				float h = legendRows().size() * lineHeight();
				if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
					mContentRect.top += h;
				} else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
					mContentRect.bottom -= h;
				}
			}
		}
		calcMinMax();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null) {
			mTextPaint.setTextSize(dp(12f));
			mTextPaint.setColor(Color.rgb(247, 189, 51));
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			return;
		}
		prepare();
		drawData(canvas);
		drawLegend(canvas);
		drawDescription(canvas);
	}

	/** One key per data set, or per stack label of a stacked bar set, or per pie slice. */
	private void collectLegend() {
		mLegendLabels.clear();
		mLegendColors.clear();
		for (IDataSet<? extends Entry> set : mData.getDataSets()) {
			if (set instanceof IPieDataSet) {
				IPieDataSet pie = (IPieDataSet) set;
				for (int i = 0; i < pie.getEntryCount(); i++) {
					addLegendKey(pie.getEntryForIndex(i).getLabel(), pie.getColor(i));
				}
			} else if (set instanceof IBarDataSet && ((IBarDataSet) set).getStackLabels().length > 0) {
				String[] labels = ((IBarDataSet) set).getStackLabels();
				for (int i = 0; i < labels.length; i++) {
					addLegendKey(labels[i], set.getColor(i));
				}
			} else {
				addLegendKey(set.getLabel(), set.getColor(0));
			}
		}
	}

	private void addLegendKey(String label, int color) {
		if (label != null && label.length() > 0) {
			mLegendLabels.add(label);
			mLegendColors.add(color);
		}
	}

	private float lineHeight() {
		return mTextPaint.getFontSpacing() * 1.2f;
	}

	private float keyWidth(int i) {
		float form = mTextPaint.getTextSize();
		return form * 1.5f + mTextPaint.measureText(mLegendLabels.get(i)) + form;
	}

	private float legendWidth() {
		float w = 0f;
		for (int i = 0; i < mLegendLabels.size(); i++) {
			w = Math.max(w, keyWidth(i));
		}
		return w;
	}

	/** The keys of each legend row; all in one row unless word wrap is on. */
	private List<List<Integer>> legendRows() {
		List<List<Integer>> rows = new ArrayList<>();
		List<Integer> row = new ArrayList<>();
		float x = 0f;
		float max = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < mLegendLabels.size(); i++) {
			float w = keyWidth(i);
			if (mLegend.isWordWrapEnabled() && !row.isEmpty() && x + w > max) {
				rows.add(row);
				row = new ArrayList<>();
				x = 0f;
			}
			row.add(i);
			x += w;
		}
		rows.add(row);
		return rows;
	}

	private void drawLegend(Canvas canvas) {
		if (!mLegend.isEnabled() || mLegendLabels.isEmpty()) {
			return;
		}
		mTextPaint.setTextSize(dp(mLegend.getTextSize()));
		mTextPaint.setColor(mLegend.getTextColor());
		float form = mTextPaint.getTextSize();
		float line = lineHeight();
		if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
			float w = legendWidth();
			float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
					? getWidth() - getPaddingRight() - w
					: mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
					? getPaddingLeft() : (getWidth() - w) / 2f;
			float total = mLegendLabels.size() * line;
			float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? getPaddingTop()
					: mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM
					? getHeight() - getPaddingBottom() - total : (getHeight() - total) / 2f;
			for (int i = 0; i < mLegendLabels.size(); i++) {
				drawLegendKey(canvas, i, x, y + i * line, form, line);
			}
			return;
		}
		List<List<Integer>> rows = legendRows();
		float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? getPaddingTop()
				: mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM
				? getHeight() - getPaddingBottom() - rows.size() * line
				: (getHeight() - rows.size() * line) / 2f;
		for (List<Integer> row : rows) {
			float w = 0f;
			for (int i : row) {
				w += keyWidth(i);
			}
			float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? getPaddingLeft()
					: mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
					? getWidth() - getPaddingRight() - w : (getWidth() - w) / 2f;
			for (int i : row) {
				drawLegendKey(canvas, i, x, y, form, line);
				x += keyWidth(i);
			}
			y += line;
		}
	}

	private void drawLegendKey(Canvas canvas, int i, float x, float top, float form, float line) {
		float cy = top + line / 2f;
		mRenderPaint.setStyle(Paint.Style.FILL);
		mRenderPaint.setColor(mLegendColors.get(i));
		canvas.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, mRenderPaint);
		canvas.drawText(mLegendLabels.get(i), x + form * 1.5f, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f,
				mTextPaint);
	}

	private void drawDescription(Canvas canvas) {
		if (mDescription == null || !mDescription.isEnabled() || mDescription.getText() == null
				|| mDescription.getText().length() == 0) {
			return;
		}
		mTextPaint.setTextSize(dp(mDescription.getTextSize()));
		mTextPaint.setColor(mDescription.getTextColor());
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(5f),
				getHeight() - getPaddingBottom() - dp(5f), mTextPaint);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}
}

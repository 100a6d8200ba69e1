package app.chart;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.form.ChartSettings;

// A chart page draws its rows, and a tap on a drawn value hands that value to the page.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

	private static final int SIZE = 400;

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private Entry tappedEntry;
	private Highlight tappedHighlight;

	@Test
	public void pieDrawsEachRowAsASliceAndATapReportsItsValue() {
		PieChartView chart = new PieChartView(activity);
		ChartSettings settings = new ChartSettings();
		settings.values.add(new String[] {"North", "30"});
		settings.values.add(new String[] {"South", "10"});
		settings.tokens.add("#ff0000");
		settings.tokens.add("#0000ff");
		chart.setModel(settings);
		Bitmap bitmap = render(chart, chart);

		// 30 against 10: the red slice is about three times the blue one
		int red = count(bitmap, Color.RED), blue = count(bitmap, Color.BLUE);
		assertTrue("blue slice drawn", blue > 100);
		assertTrue("red " + red + " vs blue " + blue, red > 2 * blue && red < 4 * blue);

		// the middle of the blue pixels lies in the blue slice
		int[] p = centre(bitmap, Color.BLUE, 0, SIZE);
		tap(chart, p[0], p[1]);
		assertEquals(10f, tappedEntry.getY(), 0f);
		assertEquals("South", ((PieEntry) tappedEntry).getLabel());
	}

	@Test
	public void barsOfTwoSeriesAreDrawnAndATapReportsTheSecondSeriesValue() {
		BarChartView chart = new BarChartView(activity);
		ChartSettings settings = new ChartSettings();
		settings.names.add(new String[] {"", ""});
		settings.names.add(new String[] {"", "Planned"});
		settings.names.add(new String[] {"", "Done"});
		settings.values.add(new String[] {"Mon", "4", "2"});
		settings.values.add(new String[] {"Tue", "8", "6"});
		settings.tokens.add("#ff0000");
		settings.tokens.add("#0000ff");
		chart.setModel(settings);
		Bitmap bitmap = render(chart, chart);

		// Tue's "Done" bar (6) is the tallest blue column, three times Mon's (2)
		assertTrue(count(bitmap, Color.RED) > 100);
		int tallest = 0, tallestX = 0;
		for (int x = 0; x < SIZE; x++) {
			int[] p = centre(bitmap, Color.BLUE, x, x + 1);
			if (p != null && p[2] > tallest) {
				tallest = p[2];
				tallestX = x;
			}
		}
		int[] p = centre(bitmap, Color.BLUE, tallestX, tallestX + 1);
		tap(chart, p[0], p[1]);
		assertEquals(1, tappedHighlight.getDataSetIndex());
		assertEquals(6f, tappedHighlight.getY(), 0f);
		assertEquals("Tue", chart.labelFormatter.getAxisLabel(tappedHighlight.getX(), null));
	}

	/** Records the tapped value, then lets the page react to it as it does on its own. */
	private Bitmap render(Chart<?> chart, final OnChartValueSelectedListener page) {
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				tappedEntry = e;
				tappedHighlight = h;
				page.onValueSelected(e, h);
			}

			@Override
			public void onNothingSelected() {
				page.onNothingSelected();
			}
		});
		chart.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, SIZE, SIZE);
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (bitmap.getPixel(x, y) == color) n++;
			}
		}
		return n;
	}

	/** The mean x and y of the pixels of a colour in columns [fromX, toX), and their count. */
	private static int[] centre(Bitmap bitmap, int color, int fromX, int toX) {
		long sx = 0, sy = 0;
		int n = 0;
		for (int x = fromX; x < toX; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (bitmap.getPixel(x, y) == color) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		return n == 0 ? null : new int[] {(int) (sx / n), (int) (sy / n), n};
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}

/*
 * Gives ListWidget a calendar form of four dated and undated items and checks the adapter's row
 * order. Each day gets a header row, items within a day are sorted by time, and the undated item
 * comes last without a header.
 */
package app.list;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.rennevan.BaseApplication;

import app.format.DateFormatter;
import app.form.FormData;
import app.form.FormField;
import ui.widget.UiUtils;

// Job 16: the calendar layout (7) lists the items by date under one header per day, the
// undated ones last.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ListWidgetTest {

	/**
	 * Item rows are LinearLayouts with the label as their second child; header rows are plain
	 * TextViews.
	 */
	private static String label(Adapter adapter, int position) {
		return ((TextView) ((LinearLayout) adapter.getView(position, null, null)).getChildAt(1)).getText().toString();
	}

	@Test
	public void calendarListsItemsByDayUnderDayHeaders() {
		Context context = RuntimeEnvironment.getApplication();
		UiUtils.init(context);
		Calendar cal = Calendar.getInstance();
		// clear zeroes every field, so seconds and milliseconds from the current time do not leak
		// into the timestamps.
		cal.clear();
		cal.set(2026, Calendar.MARCH, 10, 9, 30);
		long tuesday = cal.getTimeInMillis();
		cal.set(2026, Calendar.MARCH, 10, 8, 0);
		long tuesdayEarly = cal.getTimeInMillis();
		cal.set(2026, Calendar.MARCH, 9, 14, 0);
		long monday = cal.getTimeInMillis();

		FormData form = new FormData();
		form.setLayout("calendar");
		form.addItem(FormField.createField((short) 8, "Inspection", String.valueOf(tuesday), "open(1)", null));
		// An empty value gives an item with no date.
		form.addItem(FormField.createField((short) 8, "Someday", "", "open(2)", null));
		form.addItem(FormField.createField((short) 8, "Delivery", String.valueOf(monday), "open(3)", null));
		form.addItem(FormField.createField((short) 8, "Briefing", String.valueOf(tuesdayEarly), "open(4)", null));

		ListWidget widget = new ListWidget(context);
		widget.setData(form);
		Adapter adapter = ((ListView) widget.getView()).getAdapter();

		// Four items plus two day headers make 6 rows; the undated item adds no header.
		assertEquals(6, adapter.getCount());
		assertEquals(DateFormatter.formatWeekdayAndDate(monday), ((TextView) adapter.getView(0, null, null)).getText().toString());
		assertEquals("Delivery", label(adapter, 1));
		assertEquals(DateFormatter.formatWeekdayAndDate(tuesday), ((TextView) adapter.getView(2, null, null)).getText().toString());
		// Within the second day, Briefing at 8:00 comes before Inspection at 9:30, even though it
		// was added after it.
		assertEquals("Briefing", label(adapter, 3));
		assertEquals("Inspection", label(adapter, 4));
		assertEquals("Someday", label(adapter, 5));
		// Header rows are disabled, so they take no taps.
		assertFalse(((ListView) widget.getView()).getAdapter().isEnabled(0));
	}
}

/*
 * Builds a ListView that groups the visible items of a FormData by day. setData copies the visible
 * items, sorts them by the millisecond value each one holds, then flattens them into entries, one
 * list in which each new day's header string comes before that day's items. The inner adapter
 * reads entries by position, showing strings as headers and items as rows with a time column, and
 * marks headers as not clickable. getView hands the ListView to the caller to place.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.account.AppController;
import app.form.FormData;
import app.form.FormField;
import app.format.DateFormatter;
import app.listui.ItemAdapterBase;
import app.listui.ItemListController;
import app.util.DateUtils;
import app.util.NumberUtils;
import ui.widget.UiUtils;

/**
 * The calendar layout (7): the visible items in date order, each day under a header. An item's
 * date is its value in milliseconds, as on date rows; items without one come last, under no
 * header. A tap dispatches the item.
 */
public class ListWidget implements AdapterView.OnItemClickListener {

	private Context context;
	private ListView listView;
	/** Day headers (String) and items (FormField) in display order */
	private ArrayList entries = new ArrayList();
	private final DayAdapter adapter = new DayAdapter();

	public ListWidget(Context context) {
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	/**
	 * The model must not be null; every call rebuilds entries from scratch and then notifies the
	 * adapter.
	 */
	public void setData(FormData data) {
		ArrayList<FormField> items = new ArrayList<FormField>();
		for (int i = 0; i < data.getVisibleCount(); i++) {
			items.add(data.getVisibleItem(i));
		}
		// A stable sort keeps the page's order within a day; undated items (0) go last.
		Collections.sort(items, new Comparator<FormField>() {
			@Override
			public int compare(FormField a, FormField b) {
				// A value that parses to 0 counts as undated; for example values 300, 0 and 100
				// sort to 100, 300, 0.
				long ta = NumberUtils.parseLong(a.value);
				long tb = NumberUtils.parseLong(b.value);
				if (ta == 0 || tb == 0) {
					// Two zeros compare equal and a zero always compares larger, which keeps the
					// ordering consistent as Collections.sort requires.
					return ta == tb ? 0 : (ta == 0 ? 1 : -1);
				}
				return Long.compare(ta, tb);
			}
		});
		entries.clear();
		String day = null;
		for (FormField item : items) {
			long time = NumberUtils.parseLong(item.value);
			if (time != 0) {
				String itemDay = DateFormatter.formatWeekdayAndDate(time);
				// Because the items are sorted, comparing with the previous item's day text is
				// enough to add exactly one header per day.
				if (!itemDay.equals(day)) {
					entries.add(itemDay);
					day = itemDay;
				}
			}
			// Every item is added whether dated or not; only dated items can start a new header.
			entries.add(item);
		}
		// The list reads entries only through the adapter, so the adapter must be told once
		// entries has been rebuilt.
		adapter.notifyDataSetChanged();
	}

	public View getView() {
		return listView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position counts header rows too, and that index is what dispatchCommand receives.
		Object entry = entries.get(position);
		// Headers are disabled in the adapter, and this check also keeps a header from being cast
		// to FormField.
		if (entry instanceof FormField) {
			AppController.getInstance().dispatchCommand((FormField) entry, position);
		}
	}

	private class DayAdapter extends ItemAdapterBase {
		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false for header strings makes those rows unselectable and unclickable.
			return entries.get(position) instanceof FormField;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused: each call builds a fresh view, so a header view is
			// never handed back for an item row or the reverse.
			Object entry = entries.get(position);
			int pad = UiUtils.dpToPx(8);
			if (entry instanceof String) {
				TextView header = new TextView(context);
				header.setText((String) entry);
				header.setTextColor(Color.BLACK);
				header.setBackgroundColor(ItemListController.HIGHLIGHT_COLOR);
				header.setPadding(pad, pad, pad, pad);
				return header;
			}
			FormField item = (FormField) entry;
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(pad, pad, pad, pad);
			// The time shows for items not at midnight, in a fixed column before the label.
			long time = NumberUtils.parseLong(item.value);
			TextView timeView = new TextView(context);
			// Items exactly at local midnight, and undated ones, get an empty time, which keeps
			// the column without text.
			timeView.setText(time != 0 && DateUtils.isNotMidnight(time) ? DateFormatter.formatTime(time) : "");
			timeView.setTextColor(Color.DKGRAY);
			// A fixed 64dp width keeps the labels aligned whether or not a time is shown.
			row.addView(timeView, new LinearLayout.LayoutParams(UiUtils.dpToPx(64), LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView label = new TextView(context);
			label.setText(item.label);
			label.setTextColor(Color.BLACK);
			label.setTextSize(16);
			row.addView(label);
			return row;
		}
	}
}

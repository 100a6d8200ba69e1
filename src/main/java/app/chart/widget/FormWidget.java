/*
 * Lays out form fields as one scrolling column of views and sends taps on them to the app
 * controller. setData takes the data, rebuilds every row and scrolls to the top, while reset
 * rebuilds from the same data and keeps the scroll position. showRows builds header bands and
 * field rows, and each field row carries its visible index as a tag that onClick uses to find the
 * field again. Checkbox fields toggle in place and are rebuilt before being dispatched.
 */
package app.chart.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.account.AppController;
import app.form.FormData;
import app.form.FormField;
import app.listui.CellStyles;
import app.listui.ItemListController;
import ui.widget.UiUtils;

/**
 * The "form" layout (2): every visible field as a title over its value in one scrolling column,
 * section headers (type 3) as bands. A tap dispatches the field, which opens its editor; reset
 * shows the values again once an editor has closed.
 */
public class FormWidget implements View.OnClickListener {

	private Context context;
	private ScrollView scrollView;
	/**
	 * Filled anew by each showRows call.
	 */
	private LinearLayout rows;
	/**
	 * Null until setData. reset does nothing while it is null.
	 */
	private FormData data;

	public FormWidget(Context context) {
		this.context = context;
		scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.WHITE);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dpToPx(10);
		// No top padding, and an 80dp empty gap below the last row.
		rows.setPadding(padding, 0, padding, UiUtils.dpToPx(80));
		scrollView.addView(rows, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));
	}

	public void setData(FormData data) {
		this.data = data;
		showRows();
		// Only a new data set returns to the top; reset keeps the user's place.
		scrollView.scrollTo(0, 0);
	}

	public View getView() {
		return scrollView;
	}

	/** Shows the current values, after an editor changed one */
	public void reset() {
		if (data != null) {
			showRows();
		}
	}

	/** Drops the keyboard and focus before the page is left or an action runs */
	public void cancel() {
		View focus = scrollView.findFocus();
		if (focus != null) {
			UiUtils.toggleKeyboard(context, false, focus);
			focus.clearFocus();
		}
	}

	private void showRows() {
		// Every row is rebuilt from the data, so a changed value or icon shows without updating
		// single views.
		rows.removeAllViews();
		for (int i = 0; i < data.getVisibleCount(); i++) {
			FormField field = data.getVisibleItem(i);
			// Type 99 fields are skipped but still take up an index i, so the tags of later rows
			// still match getVisibleItem.
			if (field.type == 99) {
				continue;
			}
			if (field.type == 3) {
				TextView header = new TextView(context);
				// A header without a label shows as an empty band.
				String title = field.label != null ? field.label : "";
				// Header bands take no click listener, so only field rows can be tapped.
				header.setText(title.toUpperCase());
				header.setTextColor(Color.BLACK);
				header.setBackgroundColor(ItemListController.HIGHLIGHT_COLOR);
				int pad = UiUtils.dpToPx(8);
				header.setPadding(pad, pad, pad, pad);
				rows.addView(header);
				continue;
			}
			rows.addView(createRow(field, i));
		}
	}

	private View createRow(FormField field, int position) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int pad = UiUtils.dpToPx(8);
		row.setPadding(0, pad, 0, pad);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		TextView title = new TextView(context);
		title.setText(field.getLabelWithTime());
		title.setTextSize(13);
		// Title colour comes from the field's style, while the value below is always black.
		CellStyles.bindTextColor(title, field);
		texts.addView(title);

		if (field.getImage() != null) {
			// Images and signatures (type 5) show as a picture in place of the text value.
			ImageView image = new ImageView(context);
			texts.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					UiUtils.dpToPx(120)));
			CellStyles.bindImage(image, field, -1);
		}
		else if (!field.isValueEmpty() && field.inputKind != 12) {
			TextView value = new TextView(context);
			value.setText(field.getDisplayValue());
			value.setTextSize(17);
			value.setTextColor(Color.BLACK);
			texts.addView(value);
		}

		// Checkbox states and the "new" or camera mark of empty fields.
		ImageView icon = new ImageView(context);
		row.addView(icon, new LinearLayout.LayoutParams(UiUtils.dpToPx(32), UiUtils.dpToPx(32)));
		CellStyles.showIcon(icon, field.getIcon());

		// The visible index, read back in onClick to find the field.
		row.setTag(position);
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View view) {
		// The tag is still on the view even after showRows has replaced it, so the lookup works
		// for the old view.
		FormField field = data.getVisibleItem((Integer) view.getTag());
		// Checkboxes toggle in place, as in the list, before the field is dispatched.
		if (field.inputKind == 12) {
			field.toggle();
			// Rebuilds first, so the new checkbox state is on screen before dispatch runs.
			showRows();
		}
		// Dispatches the same visible index the tag holds.
		AppController.getInstance().dispatchCommand(field, (Integer) view.getTag());
	}
}

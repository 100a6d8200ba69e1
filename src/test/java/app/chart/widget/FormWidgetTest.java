/*
 * Builds a form with one section header and one text field, checks the rows FormWidget builds,
 * then changes the field's value and checks that reset shows the new value.
 */
package app.chart.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.form.FormData;
import app.form.FormField;
import ui.widget.UiUtils;

// Job 16: the form layout (2) shows each field under its section header, and shows the new value
// once an editor has changed it.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormWidgetTest {

	/**
	 * Reads a field row's value: the row's first child is a group of texts, and the second text in
	 * that group holds the value.
	 */
	private static String valueOf(View row) {
		LinearLayout texts = (LinearLayout) ((LinearLayout) row).getChildAt(0);
		return ((TextView) texts.getChildAt(1)).getText().toString();
	}

	@Test
	public void formShowsHeaderAndFieldsAndRereadsValuesOnReset() {
		Context context = RuntimeEnvironment.getApplication();
		UiUtils.init(context);
		FormData form = new FormData();
		form.setLayout("form");
		// Type 3 makes this a header row, which shows its label in upper case.
		form.addItem(FormField.createField((short) 3, "Site", null, null, null));
		FormField name = FormField.createTextField("name", "Name", "North gate", "save()", "text");
		form.addItem(name);

		FormWidget widget = new FormWidget(context);
		widget.setData(form);
		// The widget's view is a ScrollView whose single child holds one row per item.
		LinearLayout rows = (LinearLayout) ((ScrollView) widget.getView()).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		assertEquals("SITE", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals("North gate", valueOf(rows.getChildAt(1)));

		name.setValue("South gate");
		widget.reset();
		// reset alone, without another setData, must bring the new value into the row list read
		// earlier.
		assertEquals("South gate", valueOf(rows.getChildAt(1)));
	}
}

package com.rennevan;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Job: the code reads strings, colours and drawables by number, and the list rows and dialogs
// inflate layouts and look up views by id.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

	private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

	@Test
	public void numberedResourcesKeepTheirValues() {
		// the numbers as the dialogs and ResourceHelper.getPrimaryColor read them
		assertEquals("Cancel", context.getString(2131755010));
		assertEquals("OK", context.getString(2131755086));
		assertEquals("Weeks", context.getString(2131755104));
		assertEquals(0xFF2F6DB5, context.getResources().getColor(2131034145));
		assertEquals(0xFF5794DA, context.getResources().getColor(2131034159));
		assertTrue(context.getResources().getDrawable(2131165437) instanceof GradientDrawable);
	}

	@Test
	public void rowAndDialogLayoutsHoldTheViewsTheirHoldersFind() {
		int[] rich = { R.id.text, R.id.detail, R.id.label, R.id.priority, R.id.image, R.id.on_icon };
		assertViews(R.layout.card_row, rich);
		assertViews(R.layout.card_number_row, rich);
		assertViews(R.layout.card_number_row, R.id.description);
		assertViews(R.layout.card_icon_row, rich);
		assertViews(R.layout.card_icon_row, R.id.icon);
		assertViews(R.layout.card, R.id.image, R.id.text, R.id.description, R.id.icon);
		assertViews(R.layout.split_row, R.id.label, R.id.subtitle, R.id.priority, R.id.image,
				R.id.label_right, R.id.subtitle_right, R.id.priority_right, R.id.image_right);
		assertViews(R.layout.text_item, R.id.icon, R.id.text, R.id.detail, R.id.on_icon);
		assertViews(R.layout.text_item_right, R.id.text, R.id.detail);
		assertViews(R.layout.action_row, R.id.action_title, R.id.action_date, R.id.action_value,
				R.id.action_time, R.id.action_row, R.id.action_secondary, R.id.action_icon);
		assertViews(R.layout.color_bar_row, R.id.title, R.id.color_bar);
		assertViews(R.layout.header_row, R.id.title, R.id.divider);
		assertViews(R.layout.icon_row, R.id.image, R.id.title, R.id.subtitle, R.id.action_icon, R.id.background);
		assertViews(R.layout.label_row, R.id.title);
		assertViews(R.layout.text_image_row, R.id.title, R.id.image);
		assertViews(R.layout.title_value_row, R.id.title, R.id.value);
		assertViews(R.layout.detail_chip, R.id.title, R.id.option0);
		assertViews(R.layout.option_chips, R.id.title, R.id.option0, R.id.option1, R.id.option2, R.id.option3, R.id.option4);
		assertViews(R.layout.dialog_item, R.id.icon, R.id.title, R.id.subtitle);
		assertNotNull(LayoutInflater.from(context).inflate(R.layout.error_dialog_title, null));

		// CellStyles.setRoundedBackground casts these backgrounds to GradientDrawable
		View split = LayoutInflater.from(context).inflate(R.layout.split_row, null);
		assertTrue(split.findViewById(R.id.priority_right).getBackground() instanceof GradientDrawable);
		View titleValue = LayoutInflater.from(context).inflate(R.layout.title_value_row, null);
		assertTrue(titleValue.findViewById(R.id.value).getBackground() instanceof GradientDrawable);
		assertTrue(titleValue.findViewById(R.id.value).getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams);
	}

	private void assertViews(int layout, int... ids) {
		View root = LayoutInflater.from(context).inflate(layout, null);
		for (int id : ids)
			assertNotNull(context.getResources().getResourceEntryName(layout) + " lacks "
					+ context.getResources().getResourceEntryName(id), root.findViewById(id));
	}
}

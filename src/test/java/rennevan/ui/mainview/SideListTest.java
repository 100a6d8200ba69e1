package rennevan.ui.mainview;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.form.FormConfig;
import app.form.MenuAction;
import ui.widget.UiUtils;

// Job 18: Toolbar.addTab's tabs show in the panel's list; the current page's tab (no action) is
// selected and takes no taps, and a list without tabs stays hidden.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SideListTest {

	@Test
	public void tabsShowWithCurrentOneSelectedAndEmptyListHides() {
		Context context = RuntimeEnvironment.getApplication();
		UiUtils.init(context);
		FormConfig state = new FormConfig();
		state.secondaryItems.add(new MenuAction("Open", "list('open')", null));
		state.secondaryItems.add(new MenuAction("Closed", null, null));

		SideList list = new SideList(context, false);
		assertEquals(View.GONE, list.getVisibility());
		list.setModel(state);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, list.getBorderView().getVisibility());

		LinearLayout tabs = (LinearLayout) list.getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("Open", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertTrue(tabs.getChildAt(0).isClickable());
		assertFalse(tabs.getChildAt(1).isClickable());

		list.setVisible(false);
		assertEquals(View.GONE, list.getBorderView().getVisibility());
		list.setModel(new FormConfig());
		list.setVisible(true);
		assertEquals(View.GONE, list.getVisibility());
	}
}

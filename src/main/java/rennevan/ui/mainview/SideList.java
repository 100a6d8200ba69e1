/*
 * Builds a horizontally scrolling row of text tabs from a page's secondary items and passes taps
 * on them to the app controller. The constructor creates the single tabs row and a separate
 * one-pixel border view, which the owner has to place itself. setModel rebuilds the tabs.
 * setModel, setVisible and applyToActionBar all end in updateVisibility, so the list and its
 * border hide together whenever there is nothing to show. A list built for the action bar fills
 * the bar's height and keeps the bar's colour, while a panel list uses fixed-height tabs and takes
 * its colour from setColor.
 */
package rennevan.ui.mainview;

import app.account.AppController;
import app.form.FormConfig;
import app.form.MenuAction;
import app.resources.ResourceHelper;
import ui.widget.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

/**
 * The tabs of the page (FormConfig.secondaryItems, added by Toolbar.addTab) in one scrolling row.
 * The tab without an onClick is the current page's and shows selected. The panel's list sits under
 * the action bar on the bar's colour; the action bar's list is shown inside the bar.
 */
public class SideList extends HorizontalScrollView implements View.OnClickListener {
	private LinearLayout tabs;
	private View borderView;
	/**
	 * Fixed at construction; it decides the tab height in setModel and whether setColor paints a
	 * background.
	 */
	private boolean inActionBar;
	/**
	 * The caller's wish to show the list; the list is actually shown only when this is true and at
	 * least one tab exists.
	 */
	private boolean visible = true;

	public SideList(Context context, boolean inActionBar) {
		super(context);
		this.inActionBar = inActionBar;
		setHorizontalScrollBarEnabled(false);
		// With fill-viewport the row stretches to the scroll view's width when the tabs are
		// narrower, so the weighted tabs spread across it.
		setFillViewport(true);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		// The tabs row is the scroll view's only child; tabs are added to the row, never to this
		// view.
		super.addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		borderView = new View(context);
		borderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		borderView.setBackgroundColor(Color.LTGRAY);
		// No tabs until setModel gives some.
		updateVisibility();
	}

	/** The 1px line that goes under the list when it sits in the panel */
	public View getBorderView() {
		return borderView;
	}

	public void setModel(FormConfig state) {
		// Old tabs are dropped first, so a second setModel replaces the tabs rather than appending
		// to them.
		tabs.removeAllViews();
		int padding = UiUtils.dpToPx(12);
		for (int i = 0; i < state.secondaryItems.size(); i++) {
			MenuAction action = state.secondaryItems.get(i);
			TextView tab = new TextView(getContext());
			tab.setText(action.label);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setSingleLine(true);
			int iconId = ResourceHelper.getWhiteDrawableId(action.icon);
			// A non-positive id means there is no white drawable for this icon, so the tab shows
			// text only.
			if (iconId > 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
				tab.setCompoundDrawablePadding(UiUtils.dpToPx(4));
			}
			// The current page's tab has no action: it is shown selected and takes no taps.
			boolean selected = action.onClick == null;
			tab.setTextColor(selected ? Color.WHITE : 0xB3FFFFFF);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			// The action rides on the tag so that the one shared onClick can tell which item was
			// tapped.
			tab.setTag(action);
			tab.setOnClickListener(selected ? null : this);
			tab.setClickable(!selected);
			// The tabs share the row evenly and scroll when they don't fit.
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					inActionBar ? LinearLayout.LayoutParams.MATCH_PARENT : UiUtils.dpToPx(48), 1.0f));
		}
		updateVisibility();
	}

	/** Shown only while visible and holding tabs */
	public void setVisible(boolean visible) {
		this.visible = visible;
		updateVisibility();
	}

	private void updateVisibility() {
		// Example: visible is true but secondaryItems is empty, so the result is GONE and the
		// border hides as well.
		int visibility = visible && tabs.getChildCount() > 0 ? View.VISIBLE : View.GONE;
		setVisibility(visibility);
		borderView.setVisibility(visibility);
	}

	/** Puts the tabs in the bar as its custom view, or takes them out */
	public void applyToActionBar(ActionBar bar, boolean show) {
		// Without tabs the bar's custom view is switched off instead, so an empty list never takes
		// space in the bar.
		if (show && tabs.getChildCount() > 0) {
			bar.setCustomView(this, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
			bar.setDisplayShowCustomEnabled(true);
			setVisible(true);
		}
		else {
			bar.setDisplayShowCustomEnabled(false);
			setVisible(false);
		}
	}

	/** The panel's list takes the bar's colour; in the bar the bar's own colour shows through */
	public void setColor(int color) {
		if (!inActionBar) {
			setBackgroundColor(color);
		}
	}

	@Override
	public void onClick(View v) {
		// Only unselected tabs get this listener, so the tag here is always an action that has an
		// onClick.
		AppController.getInstance().handleEvent((MenuAction) v.getTag(), 0);
	}
}

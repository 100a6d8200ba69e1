/*
 * Drives the action bar, the status bar color and the options menu for MainPanel from the current
 * FormConfig. setState stores the state, may append an "apps" action, closes any open search and
 * invalidates the options menu. createOptionsMenu, reached through MainPanel.inflateMenu, calls
 * refreshToolbar to apply fullscreen, title, home indicator and color, then adds the menu items.
 * Search uses menu id 1 and each primary action uses 100 plus its list index, which
 * onMenuItemSelected turns back into an action.
 */
package rennevan.ui.mainview;

import app.account.AppController;
import app.account.SettingsStore;
import app.form.FormConfig;
import app.form.MenuAction;
import app.resources.ResourceHelper;
import app.util.DeviceUtils;
import ui.widget.UiUtils;
import rennevan.download.HttpDownloader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.rennevan.BaseActivity;
import com.rennevan.R;

public class MainToolbar {
	/**
	 * Last color applied by setStatusColor, kept static so it can be read without an instance.
	 */
	public static int statusBarColor;

	/**
	 * Shared with MainPanel and null until the first setState. refreshToolbar, openNext and
	 * openPrevious read it without a null check.
	 */
	public FormConfig state;
	private SearchView searchView;
	private MenuItem searchItem;
	private MainPanel panel;
	private Context context;

	public MainToolbar(MainPanel panel) {
		this.panel = panel;
		this.context = panel.getContext();
	}

	private ActionBar getActionBar() {
		return ((BaseActivity) context).getSupportActionBar();
	}

	/**
	 * Shows the app list only when "menu.home" is on, the current app is not Home, the form is
	 * read-only with allowDelete, and "menu.hideapplist" is off.
	 */
	private boolean shouldShowAppList() {
		SettingsStore sm = AppController.getSettingsManager();
		if (!sm.isSettingTrue("menu.home")) {
			return false;
		}
		if (AppController.getInstance().getCurrentPage().appId.equals("Home")) {
			return false;
		}
		if (state.editable || !state.allowDelete) {
			return false;
		}
		return !sm.isSettingTrue("menu.hideapplist");
	}

	private void setFullscreen(boolean fullscreen) {
		final Activity activity = (Activity) context;
		final View decorView = activity.getWindow().getDecorView();
		if (fullscreen) {
			panel.primaryList.setVisible(false);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
			getActionBar().hide();
		} else {
			panel.primaryList.setVisible(true);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			getActionBar().show();
		}
	}

	/**
	 * A missing state counts as read-only, so swipe refresh works before any form is loaded.
	 */
	public boolean isReadOnly() {
		return state == null || state.readOnly;
	}

	protected SearchView createSearchView() {
		ActionBar theBar = getActionBar();

		SearchView sv = new SearchView(theBar.getThemedContext());
		sv.setIconifiedByDefault(true);
		sv.setQueryHint(ResourceHelper.getStringSafe(R.string.search));
		sv.setFocusable(false);

		// Filtering happens only on submit; returning false on each text change leaves typing to
		// the default handling.
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				panel.search(query);
				return true;

			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return sv;
	}

	/**
	 * Asks for confirmation when the action requires it or its icon is "duplicate". The message is
	 * the label plus "?", so the label "Delete" asks "Delete?".
	 */
	protected void runActionWithConfirm(final MenuAction action, final int fieldIndex) {

		String msg = action.needsConfirm() || "duplicate".equals(action.icon) ? action.label + "?" : null;
		if (msg != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(panel.getContext());
			builder.setMessage(msg);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					AppController.getInstance().handleEvent(action, fieldIndex);
				}
			});

			builder.setNegativeButton(android.R.string.cancel, null);
			builder.create();
			builder.show();
		}
		else {
			AppController.getInstance().handleEvent(action, fieldIndex);
		}
	}

	public boolean canGoBack() {
		return false;
	}

	/**
	 * Home goes back when the form allows delete and opens the app list otherwise. Id 2 always
	 * goes back. Any other id maps to primaryItems[id - 100], so 103 runs item 3; out-of-range ids
	 * return false.
	 */
	public boolean onMenuItemSelected(int itemId) {
		switch (itemId) {
		case android.R.id.home:
			if (state != null && state.allowDelete) {
				panel.onBackPressed();
			}
			else {
				AppController.getInstance().showAppList();
			}
			break;
		case 2:
			panel.onBackPressed();
			break;
		default:
			// action items are added with ids starting at 100
			int pos = itemId - 100;
			if (pos < 0 || pos >= state.primaryItems.size()) {
				return false;
			}
			runActionWithConfirm(state.primaryItems.get(pos), 0);
		}
		return true;
	}

	public void openNext() {
		AppController.getInstance().openNext(state.footer);
	}

	public void openPrevious() {
		AppController.getInstance().openPrevious(state.subtitle);
	}

	/**
	 * layoutType 1 is fullscreen only in landscape, 2 is always fullscreen, and any other value is
	 * never fullscreen. The home button is enabled only when logged in, but allowDelete forces the
	 * up arrow on. An editable form then shows "done2", and id 0 falls back to the theme's default
	 * indicator.
	 */
	public void refreshToolbar() {
		boolean fullscreen = false;
		if (state.layoutType == 1) {
			fullscreen = UiUtils.isLandscape();
		}
		else if (state.layoutType == 2) {
			fullscreen = true;
		}
		setFullscreen(fullscreen);

		ActionBar theBar = getActionBar();
		theBar.setElevation(0);
		theBar.setDisplayShowTitleEnabled(true);

		theBar.setTitle(state.name);

		if (DeviceUtils.isPhoneLayout()) {
			panel.secondaryList.applyToActionBar(theBar, false);
			panel.primaryList.setVisible(true);
		}
		else {
			panel.primaryList.setVisible(false);
			panel.secondaryList.applyToActionBar(theBar, true);
		}

		final AppController controller = AppController.getInstance();
		boolean loggedIn = controller.isLoggedIn();
		theBar.setHomeButtonEnabled(loggedIn);
		theBar.setDisplayHomeAsUpEnabled(loggedIn);

		if (state.allowDelete) {
			theBar.setDisplayHomeAsUpEnabled(true);
			int btnId = state.editable ? ResourceHelper.getWhiteDrawableId("done2") : 0;
			theBar.setHomeAsUpIndicator(btnId);
		}
		else {
			if (loggedIn) {
				theBar.setHomeAsUpIndicator(ResourceHelper.menuIconId);
			}
		}

		// Offline, or when the bar shows a subtitle, the bar shows dark gray instead of the form
		// color.
		int color = state.getColor();
		boolean isNetOn = HttpDownloader.isNetworkAvailable();
		if (!isNetOn || theBar.getSubtitle() != null) {
			color = Color.DKGRAY;
		}
		setStatusColor(color);
	}

	/**
	 * The menu is cleared and rebuilt on every call. Action ids keep their list index even when
	 * the FAB takes item 0. For example, with the FAB on and seven actions, the ids are 101 to
	 * 106. Of those with an icon other than "more", the first four are always shown and the rest
	 * only if there is room. Actions with a null icon or "more" stay in the overflow.
	 */
	public void createOptionsMenu(Menu menu) {
		searchItem = null;
		menu.clear();
		if (state != null) {
			refreshToolbar();

			if (state.searchable) {
				searchView = createSearchView();
				searchItem = menu.add(0, 1, 0, ResourceHelper.getStringSafe(R.string.search));
				int idx = ResourceHelper.getWhiteDrawableId("search");
				searchItem.setIcon(idx);
				searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				searchItem.setActionView(searchView);
			}
			else {
				searchItem = null;
			}

			if (state.primaryItems != null) {
				int count = 0;
				// the first action is shown as floating button instead
				int i = state.fabVisible ? 1 : 0;
				for (; i < state.primaryItems.size(); i++) {
					MenuAction action = state.primaryItems.get(i);
					String title = action.label;
					MenuItem item = menu.add(0, i + 100, 0, title);
					int idx = ResourceHelper.getWhiteDrawableId(action.icon);
					if (idx > 0) {
						item.setIcon(idx);
					}
					if (action.icon != null && !action.icon.equals("more")) {
						if (count < 4) {
							item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							count++;
						}
						else {
							item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
						}
					}
				}
			}
		}
	}

	/**
	 * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
	 * setStatusBarColor take effect.
	 */
	protected void setStatusColor(final int color) {
		statusBarColor = color;
		getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		panel.primaryList.setColor(color);
		panel.secondaryList.setColor(color);
		Window window = ((BaseActivity) context).getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	/**
	 * The app-list action is appended to the given state's primaryItems. Any open search view has
	 * its keyboard hidden and is dropped before the menu is rebuilt.
	 */
	public void setState(FormConfig s) {
		state = s;

		if (s != null && shouldShowAppList()) {
			MenuAction app = new MenuAction(ResourceHelper.getStringSafe(R.string.apps), "Home.applist()", "home");
			state.primaryItems.add(app);
		}

		if (searchView != null) {
			UiUtils.toggleKeyboard(context, false, searchView);
			searchView = null;
		}
		if (s != null) {
			((Activity) context).invalidateOptionsMenu();
		}
	}

	/**
	 * A non-null subtitle turns the bars dark gray. A null subtitle leaves the color as it is
	 * until the next refreshToolbar.
	 */
	public void setSubtitle(String title) {
		getActionBar().setSubtitle(title);
		if (title != null) {
			setStatusColor(Color.DKGRAY);
		}
	}

	/**
	 * Returns true only when expansion was requested and a search item exists on the current menu.
	 */
	public boolean expandSearch(boolean value) {
		if (value && searchItem != null) {
			searchItem.expandActionView();
			return true;
		}
		return false;
	}

}

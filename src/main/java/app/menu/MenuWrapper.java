package app.menu;

import collection.IndexedMap;
import menu.ExtendedMenuItem;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Wraps {@code ExtendedMenuItem}s in cached {@code MenuItemWrapper}s.
 */
abstract class MenuWrapper {
	MenuWrapper(final Context context) { this.context = context; }
	final Context context;

	private IndexedMap wrappedItems;
	
	final MenuItem wrapMenuItem(MenuItem menuItem) {
		if (menuItem instanceof ExtendedMenuItem) {
			final ExtendedMenuItem emi = (ExtendedMenuItem) menuItem;

			if (this.wrappedItems == null)
					this.wrappedItems = new IndexedMap();

			menuItem = (MenuItem) this.wrappedItems.get(emi);
			if (menuItem == null)
				this.wrappedItems.put(emi, menuItem = new MenuItemWrapper(this.context, emi));

			return menuItem;
		}
		else
			return menuItem;
	}

	private IndexedMap wrappedSubMenus;
	
	final SubMenu wrapSubMenu(final SubMenu subMenu) { return subMenu; }
	
	final void clearCaches() {
		if (this.wrappedItems != null)
			this.wrappedItems.clear();
		
		if (this.wrappedSubMenus != null)
			this.wrappedSubMenus.clear();
	}
	
	final void removeByGroupId(int groupId) {
		if (this.wrappedItems != null) {
			for (int i = 0; i < this.wrappedItems.size(); i++)
				if (((ExtendedMenuItem) this.wrappedItems.keyAt(i)).getGroupId() == groupId) {
					this.wrappedItems.removeAt(i);
					i--;
				}
		}
	}
	
	final void removeById(final int itemId) {
		if (this.wrappedItems != null)
			for (int i = 0; i < this.wrappedItems.size(); i++)
				if (((ExtendedMenuItem) this.wrappedItems.keyAt(i)).getItemId() == itemId) {
					this.wrappedItems.removeAt(i);
					return;
				}
	}
}

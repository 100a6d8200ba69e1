/*
 * Caches one MenuItemWrapperICS per SupportMenuItem, so wrapping the same item again returns the
 * same wrapper object, while other items pass through unchanged. The cache is created lazily on
 * the first wrap. clearCaches, removeByGroupId and removeById evict entries, so later wraps build
 * fresh wrappers.
 */
package app.menu;

import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.appcompat.view.menu.MenuItemWrapperICS;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Wraps {@code SupportMenuItem}s in cached {@code MenuItemWrapperICS}s.
 */
abstract class MenuWrapper {
	MenuWrapper(final Context context) { this.context = context; }
	final Context context;

	private SimpleArrayMap wrappedItems;
	
	final MenuItem wrapMenuItem(MenuItem menuItem) {
		if (menuItem instanceof SupportMenuItem) {
			final SupportMenuItem supportItem = (SupportMenuItem) menuItem;

			if (this.wrappedItems == null)
					this.wrappedItems = new SimpleArrayMap();

			menuItem = (MenuItem) this.wrappedItems.get(supportItem);
			if (menuItem == null)
				this.wrappedItems.put(supportItem, menuItem = new MenuItemWrapperICS(this.context, supportItem));

			return menuItem;
		}
		else
			return menuItem;
	}

	private SimpleArrayMap wrappedSubMenus;
	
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
				if (((SupportMenuItem) this.wrappedItems.keyAt(i)).getGroupId() == groupId) {
					this.wrappedItems.removeAt(i);
					// Stepping back keeps the entry that shifted into slot i from being skipped.
					// With cached items of groups 1, 1, 2 and groupId 1, both leading entries are
					// removed and the group 2 entry is kept.
					i--;
				}
		}
	}
	
	final void removeById(final int itemId) {
		if (this.wrappedItems != null)
			for (int i = 0; i < this.wrappedItems.size(); i++)
				if (((SupportMenuItem) this.wrappedItems.keyAt(i)).getItemId() == itemId) {
					// Returns after the first match, so at most one cached entry per id is
					// evicted.
					this.wrappedItems.removeAt(i);
					return;
				}
	}
}

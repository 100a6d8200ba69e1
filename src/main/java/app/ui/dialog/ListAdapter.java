/*
 * Adapts the visible fields of a FormData to a ListView, choosing a view kind per field type and
 * making types 3 and 99 unselectable. Positions are always resolved through getVisibleItem, so
 * they match the count from getVisibleCount.
 */
package app.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

import app.form.FormData;
import app.form.FormField;
import app.listui.ColorBarHolder;
import app.listui.ItemAdapterBase;

public class ListAdapter extends ItemAdapterBase {

	private FormData items;

	public ListAdapter(FormData items){
		this.items = items;
	}

	/**
	 * Returning false makes the ListView ask isEnabled for each position.
	 */
	@Override
	public boolean areAllItemsEnabled(){
		return false;
	}

	@Override
	public int getCount() {
		return items.getVisibleCount();
	}

	@Override
	public boolean isEnabled(int position){
		FormField item = items.getVisibleItem(position);
		// item types 3 and 99 can't be selected
		return item.type != 3 && item.type != 99;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FormField data = items.getVisibleItem(position);
		// Types 7, 2 and 3 get views of their own; 0 and any other type get the item row.
		switch (data.type){
			case 7:
				return ColorBarHolder.createView(convertView, data.label, data.value);
			case 2:
				return TextItemView.obtainView(parent.getContext(), convertView, data);
			case 3:
				return SectionHeaderView.obtainView(parent.getContext(), convertView, data.label);
			default:
				return ItemViewHolder.obtainView(convertView, data);
		}
	}
	
}

/*
 * Fills a reusable list row for ordinary form fields. The row is inflated from the item layout
 * once, and its icon, title and subtitle views are kept in a holder stored as the view's tag. Each
 * later bind then only refreshes their contents.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.form.FormField;
import app.listui.CellStyles;
import app.resources.ResourceHelper;

import ui.widget.UiUtils;

class ItemViewHolder {

	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;

	private ItemViewHolder(View convertView){
		iconView = (ImageView)convertView.findViewById(ResourceHelper.iconId);
		titleView = (TextView)convertView.findViewById(ResourceHelper.titleId);
		subtitleView = (TextView)convertView.findViewById(ResourceHelper.subtitleId);
	}

	static public View obtainView(View convertView, FormField data) {
		ItemViewHolder holder;
		// A recycled view is reused only when its tag is an ItemViewHolder. Views made for other
		// row kinds carry no such tag, so a fresh row is inflated.
		if (convertView != null && convertView.getTag() instanceof ItemViewHolder){
			holder = (ItemViewHolder)convertView.getTag();
		} else {
			convertView = UiUtils.inflateLayout(ResourceHelper.itemLayout);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder.bind(data);
		return convertView;
	}

	private void bind(FormField data){
		int imageSize = UiUtils.dpToPx(80);
		CellStyles.bindImage(iconView, data, imageSize);
		titleView.setText(data.getLabelWithTime());
		String subtitle = data.getCount();
		// Visibility is set in both branches because a recycled row may still hold the other
		// state. A null count uses GONE so the row closes up instead of leaving a blank line.
		if (subtitle != null) {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(subtitle);
		} else {
			subtitleView.setVisibility(View.GONE);
		}
	}

}

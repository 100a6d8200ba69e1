/*
 * Shows the visible items of a FormData as a grid of tiles. setModel stores the model, picks the
 * column count from its variant, attaches the inner adapter and restores the scroll position. The
 * adapter then reads that same model and column count whenever the grid asks for tiles. Taps go to
 * AppController with the tapped item and its index among the visible items.
 */
package app.image;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AppController;
import app.form.FormData;
import app.form.FormField;
import app.listui.CellStyles;
import app.listui.ItemAdapterBase;
import ui.widget.UiUtils;

/**
 * The grid layout (3): each visible item as a tile with its image over its label. Variant "2"
 * (grid2) gives two wide columns, the plain grid three. A tap dispatches the item.
 */
public class ImageWidget extends GridView implements AdapterView.OnItemClickListener {

	private FormData data;
	private int columns;
	/**
	 * One adapter instance is reused across setModel calls; its count is 0 while no model is set.
	 */
	private final TileAdapter adapter = new TileAdapter();

	public ImageWidget(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		int spacing = UiUtils.dpToPx(8);
		setHorizontalSpacing(spacing);
		setVerticalSpacing(spacing);
		// Padding and both spacings share one 8dp value, so the gaps at the edges match the gaps
		// between tiles.
		setPadding(spacing, spacing, spacing, spacing);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setOnItemClickListener(this);
	}

	public void setModel(FormData data) {
		this.data = data;
		// Any variant other than "2", including null, gives three columns.
		columns = "2".equals(data.variant) ? 2 : 3;
		setNumColumns(columns);
		// The model and columns are set before the adapter is attached, since the adapter reads
		// both whenever the grid asks it for views.
		setAdapter(adapter);
		// The selection is set after the adapter, so the saved position refers to the new items.
		setSelection(data.scrollPosition);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position is the same visible-item index the adapter used to build that tile.
		AppController.getInstance().dispatchCommand(data.getVisibleItem(position), position);
	}

	private class TileAdapter extends ItemAdapterBase {
		@Override
		public int getCount() {
			return data == null ? 0 : data.getVisibleCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout tile = (LinearLayout) convertView;
			// New tiles are built only when the grid has none to recycle; a recycled tile keeps
			// its layout and only gets new content below.
			if (tile == null) {
				tile = new LinearLayout(getContext());
				tile.setOrientation(LinearLayout.VERTICAL);
				tile.setGravity(Gravity.CENTER_HORIZONTAL);
				ImageView image = new ImageView(getContext());
				// The image height is the screen width divided by the columns, less 16dp; with a
				// 1080px screen, three columns and 16dp equal to 48px it is 360 - 48 = 312px.
				int side = UiUtils.getScreenWidth() / columns - UiUtils.dpToPx(16);
				tile.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, side));
				TextView label = new TextView(getContext());
				label.setGravity(Gravity.CENTER_HORIZONTAL);
				label.setTextColor(Color.BLACK);
				label.setMaxLines(2);
				tile.addView(label);
			}
			FormField item = data.getVisibleItem(position);
			CellStyles.bindImage((ImageView) tile.getChildAt(0), item, UiUtils.getScreenWidth() / columns);
			TextView label = (TextView) tile.getChildAt(1);
			label.setText(item.getLabelWithTime());
			// Visibility follows the raw label, so an item with no label hides the line even if
			// getLabelWithTime would give text.
			label.setVisibility(item.label == null || item.label.isEmpty() ? View.GONE : View.VISIBLE);
			return tile;
		}
	}
}

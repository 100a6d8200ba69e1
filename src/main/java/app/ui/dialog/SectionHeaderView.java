/*
 * Builds a section header row that cannot be clicked: a 1-pixel dark gray line above a bold,
 * upper-cased title, with 10dp of top padding on the row. obtainView reuses a recycled
 * SectionHeaderView when one is passed and otherwise creates one, and setTitle refreshes the text
 * each time.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.widget.UiUtils;

class SectionHeaderView extends LinearLayout {

	private TextView titleView;

	SectionHeaderView(Context context){
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		super.setPadding(0, UiUtils.dpToPx(10), 0, 0);
		
		int verticalPadding = UiUtils.dpToPx(15);
		int horizontalPadding = UiUtils.dpToPx(20);
		
		titleView = new TextView(context);
		titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(14);
		titleView.setTypeface(null, Typeface.BOLD);
		
		LinearLayout hline = new LinearLayout(context);
		// The height of 1 is in pixels, not dp.
		hline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		hline.setBackgroundColor(Color.DKGRAY);
		// Added before the title so the line sits above it.
		addView(hline);
		
		super.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	static public View obtainView(Context context, View convertView, String title){
		SectionHeaderView headerView = (convertView != null && convertView instanceof SectionHeaderView) ? (SectionHeaderView)convertView : null;
		if (headerView == null){
			headerView = new SectionHeaderView(context);
			// Disabled and given no click listener so taps on the header do nothing. This is done
			// only at creation, since a recycled header already has these settings.
			headerView.setEnabled(false);
			headerView.setOnClickListener(null);
		}
		headerView.setTitle(title);
		
		return headerView;
	}

	public void setTitle(String title){
		// A null or empty title hides only the text; the line and padding stay.
		if (title == null || title.length() == 0){
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title.toUpperCase());
		}
	}
}

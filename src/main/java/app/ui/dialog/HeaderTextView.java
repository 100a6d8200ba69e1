/*
 * Builds a white vertical block holding one bold, black, 14sp label that shows the given text in
 * upper case, padded 20dp at the sides and 6dp on top. ListDialog places it above the list when a
 * header text is set.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.widget.UiUtils;

class HeaderTextView extends LinearLayout {

	HeaderTextView(Context context, String text){
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		int verticalPadding = UiUtils.dpToPx(6);
		int horizontalPadding = UiUtils.dpToPx(20);

		TextView textView = new TextView(context);
		// text must not be null.
		textView.setText(text.toUpperCase());
		textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(14);
		textView.setTypeface(null, Typeface.BOLD);
		
		super.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}

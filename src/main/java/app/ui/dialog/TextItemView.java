/*
 * Builds a disabled, multi-line text row that shows a field's value in black, with 20dp side and
 * 10dp vertical padding. obtainView reuses a recycled TextItemView when one is passed and
 * otherwise creates one.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.form.FormField;

import ui.widget.UiUtils;

class TextItemView extends AppCompatTextView {

	TextItemView(Context context){
		super(context);
		int verticalPadding = UiUtils.dpToPx(10);
		int horizontalPadding = UiUtils.dpToPx(20);
		setTextColor(Color.BLACK);
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}

	static public View obtainView(Context context, View convertView, FormField data){
		TextItemView layout = (convertView != null && convertView instanceof TextItemView) ? (TextItemView)convertView : null;
		if (layout == null){
			layout = new TextItemView(context);
			layout.setEnabled(false);
			layout.setOnClickListener(null);
		}
		layout.setText(data.value);
		// The line settings are applied on every bind, so reused views also wrap to at most three
		// lines.
		layout.setSingleLine(false);
		layout.setMaxLines(3);
		return layout;
	}
}

/*
 * AlertDialog that picks a duration as hours 0 to 23 plus minutes in 5-minute steps and returns
 * the total in minutes. The minute picker holds an index from 0 to 11, which is multiplied by 5
 * wherever it is read. Every picker change rebuilds the title from the current selection, falling
 * back to the title given to showDuration when both parts are zero. showDuration seeds the
 * pickers, builds the layout and shows; OK reports totalMinutes, and every cancel path reports
 * onCancelled.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceHelper;
import com.rennevan.R;
import ui.widget.UiUtils;

class TimeDurationDialog extends AlertDialog 
	implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener
// duration picker with hours and 5 minute steps; the title follows the selection
// the value returned is in minutes
{
	protected Context context;
	private ValueCallback callback;

	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	
	private String title;

	protected TimeDurationDialog(Context context, ValueCallback callback)
	{
		super(context);
		this.context = context;
		this.callback = callback;

		this.hourPicker = new NumberPicker(context);
		String[] hours = new String[24];
		// Labels are the number followed by the short hours string, one per value from 0 to 23.
		for (int i = 0; i < 24; i++) hours[i] = i + ResourceHelper.getStringSafe(R.string.hours_short);

		this.hourPicker.setMinValue(0);
		this.hourPicker.setMaxValue(23);
		this.hourPicker.setDisplayedValues(hours);
		this.hourPicker.setOnValueChangedListener(this);
		this.minutePicker = new NumberPicker(context);
		String[] minutes = new String[12];
		// Index 3 is labelled 15 followed by the short minutes string.
		for (int i = 0; i < 12; i++) minutes[i] = (i*5) + ResourceHelper.getStringSafe(R.string.minutes_short);

		this.minutePicker.setMinValue(0);
		this.minutePicker.setMaxValue(11);
		this.minutePicker.setDisplayedValues(minutes);
		this.minutePicker.setOnValueChangedListener(this);
	}

	private String buildTitle()
	{
		StringBuilder a = new StringBuilder();
		int hours = this.hourPicker.getValue();
		if (hours > 0)
		{
		  if (a.length() > 0) a.append(" ");
		  a.append(hours + " " + ResourceHelper.getStringSafe(R.string.hours));
		}
		// The picker holds a step index, so index 6 means 30 minutes.
		int minutes = this.minutePicker.getValue() * 5;
		if (minutes > 0)
		{
		  if (a.length() > 0) a.append(" ");
		  a.append(minutes + " " + ResourceHelper.getStringSafe(R.string.minutes));
		}
	    // Hours 1 and index 6 give "1", the hours string, "30" and the minutes string; 0 and 0
	    // give back the original title.
	    if (a.length() > 0) return a.toString(); else return this.title;
	}

	private long totalMinutes()
	{ return this.hourPicker.getValue() * 60 + this.minutePicker.getValue() * 5; }
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{ callback.onCancelled(); }
	 
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which) 
		{
			case DialogInterface.BUTTON_POSITIVE:
			long minutes = this.totalMinutes();
			callback.onValueChosen(String.valueOf(minutes));
			break;
		      
			case DialogInterface.BUTTON_NEGATIVE: callback.onCancelled(); break;
		}
	}
	
	 @Override
	 public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
	 { super.setTitle(this.buildTitle()); }
	 
	 public void showDuration(String title, long itemNow)
	 // itemNow is the duration in minutes
	 {
	 	this.title = title;
		
		// Zero opens the pickers at 1 hour instead of an empty duration.
		if (itemNow == 0) itemNow = 60; // default to one hour
		
		// The remainder is floored to a 5-minute step, so 97 becomes 1 hour and index 7 (35
		// minutes), and the 2 leftover minutes are dropped.
		int hours = (int) itemNow / 60;
		int minutes = (int)(itemNow % 60);
		
		this.hourPicker.setValue(hours);
		this.minutePicker.setValue(minutes/5);

		this.hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
       	this.minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		LinearLayout linearLayout = new LinearLayout(this.context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.gravity = Gravity.CENTER;
		final int px = UiUtils.dpToPx(20);
		layoutParams.setMargins(px, px, px, px);
		linearLayout.addView(this.hourPicker, layoutParams);
		linearLayout.addView(this.minutePicker, layoutParams);

		super.setView(linearLayout);
		super.setButton(BUTTON_POSITIVE, ResourceHelper.getStringSafe(R.string.ok), this);
		super.setButton(BUTTON_NEGATIVE, ResourceHelper.getStringSafe(R.string.cancel), this);
		
		// The title is built only after the pickers are seeded, so it already shows the starting
		// duration.
		super.setTitle(this.buildTitle());
		// Back or a touch outside reports a cancellation just like the negative button.
		super.setOnCancelListener(this);
		
		super.show();
	 }

}

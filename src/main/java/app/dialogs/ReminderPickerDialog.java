/*
 * AlertDialog with two NumberPickers for a custom reminder: an amount from 0 to 12 and a unit
 * shown as days, weeks or months. showReminder splits the incoming value into a DurationValue,
 * seeds the pickers, builds the layout and shows the dialog. On OK, readReminder writes the picker
 * values back into that same DurationValue and returns its toDays result as a string. showReminder
 * must run before OK can be pressed, since it creates the reminder that readReminder fills.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import app.format.DurationValue;
import app.resources.ResourceHelper;
import com.rennevan.R;
import ui.widget.UiUtils;

class ReminderPickerDialog extends AlertDialog implements DialogInterface.OnClickListener
// picker for a custom reminder: an amount and a unit
{
	protected Context context;
	private ValueCallback callback;

	private NumberPicker amountPicker;
	private NumberPicker unitPicker;

	private DurationValue reminder;

	protected ReminderPickerDialog(Context context, ValueCallback callback)
	{
		super(context);
		this.context = context;
		this.callback = callback;

		this.amountPicker = new NumberPicker(context);
		this.amountPicker.setMinValue(0);
		this.amountPicker.setMaxValue(12);

		this.unitPicker = new NumberPicker(context);
		this.unitPicker.setMinValue(0);
		this.unitPicker.setMaxValue(2);
		// unit labels
		this.unitPicker.setFormatter(new NumberPicker.Formatter() {
	       @Override
	       public String format(int value) {
	       	if (value == 0) return ResourceHelper.getStringSafe(R.string.days);
	       	else if (value == 1) return ResourceHelper.getStringSafe(R.string.weeks);
	       	else if (value == 2) return ResourceHelper.getStringSafe(R.string.months);
	       	else return "Error";
	       }
	     });

	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Button ids other than OK and cancel are ignored.
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
			long reminderValue = this.readReminder();
			callback.onValueChosen(String.valueOf(reminderValue));
			break;
		       
			case DialogInterface.BUTTON_NEGATIVE: callback.onCancelled(); break;
		}
	}
	 
	 /**
	  * Reuses the DurationValue from showReminder, so the days reflect only the two picker values.
	  */
	 private long readReminder()
	 {
	 	this.reminder.amount = this.amountPicker.getValue();
	 	this.reminder.unit = this.unitPicker.getValue();
	 	return this.reminder.toDays();
	 }
	
	 
	 public void showReminder(String title, long itemMillis)
	 {
		// The value from ReminderDialog is handed unchanged to DurationValue, which splits it into
		// amount and unit.
		this.reminder = new DurationValue(itemMillis);
		
		this.amountPicker.setValue(this.reminder.amount);
		this.unitPicker.setValue(this.reminder.unit);

		// Blocking focus on the inner text field means values change only by scrolling, with no
		// keyboard.
		this.amountPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
       	this.unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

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
		linearLayout.addView(this.amountPicker, layoutParams);
		linearLayout.addView(this.unitPicker, layoutParams);
		
		// View and buttons have to be set before show for the AlertDialog to display them.
		super.setView(linearLayout);
		super.setButton(BUTTON_POSITIVE, ResourceHelper.getStringSafe(R.string.ok), this);
		super.setButton(BUTTON_NEGATIVE, ResourceHelper.getStringSafe(R.string.cancel), this);
		// Back or a touch outside cancels like the negative button.
		super.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) { callback.onCancelled(); }
		});
		
		super.show();
	 }

}

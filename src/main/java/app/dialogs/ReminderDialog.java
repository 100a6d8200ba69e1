/*
 * Shows the preset reminder lengths as a single-choice list with the current value preselected,
 * and returns the chosen preset's day count as a string. Row 0 instead opens ReminderPickerDialog
 * for a custom amount and unit, passing on the same title and value. Back, a touch outside or the
 * negative button report a cancellation.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.format.DurationValue;
import app.resources.ResourceHelper;

class ReminderDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
// list of preset reminders; the first entry opens a custom picker
{
	private Context context;
	private ValueCallback callback;
	private String title;
	private long value;
	
	public ReminderDialog(Context context, ValueCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void showReminderChoices(String title, long value)
	{
		this.value = value;
		this.title = title;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setOnCancelListener(this);
		// preselect the preset equal to the current value
		int opt = 0;
		for (int i = 0; i < DurationValue.unitDays.length; i++)
		{
			// When no preset equals the value, opt stays 0 and the custom row is preselected.
			if (value == DurationValue.unitDays[i]) { opt = i; break; }
		}
		builder.setSingleChoiceItems(ResourceHelper.getStrings(DurationValue.unitLabelIds), opt, this);
		builder.create().show();
	}
	
	@Override
	public void onCancel(DialogInterface di) {
		this.callback.onCancelled();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_NEGATIVE) { this.callback.onCancelled(); }
		else if (which == 0)
		// custom reminder
		{
			new ReminderPickerDialog(this.context, this.callback).showReminder(this.title, this.value);
		} else
		{
			// Rows index unitDays directly, so the labels and unitDays must share the same order
			// and length.
			int d = DurationValue.unitDays[which];
			callback.onValueChosen(String.valueOf(d));
		}
	}
	
}

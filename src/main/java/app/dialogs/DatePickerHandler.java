/*
 * Lets the user pick a date either directly in a DatePickerDialog or through a list of quick
 * snooze choices, and returns the result as a millisecond string through ValueCallback. Each entry
 * point first sets pendingDate to a SnoozeTime built from a start time, using today when none is
 * given. The picker writes year, month and day into pendingDate and converts back with toMillis.
 * Quick rows 1 to 6 compute a time from pendingDate instead, while row 0 opens the picker.
 * Cancelling clears pendingDate, after which a late onDateSet is ignored.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import app.util.DateUtils;
import app.util.SnoozeTime;

class DatePickerHandler implements DatePickerDialog.OnDateSetListener, 
	DialogInterface.OnCancelListener, DialogInterface.OnClickListener
// date picker, optionally preceded by a list of quick choices
{
	private Context context;
	private ValueCallback callback;
	
	// date being edited by the open dialog
	private SnoozeTime pendingDate;
	
	public DatePickerHandler(Context context, ValueCallback callback) 
	{ 
		this.context = context;
		this.callback = callback;
	}
	
	private void showDatePicker(SnoozeTime start)
	{
		// The month goes in and comes back in onDateSet unchanged, so SnoozeTime and the picker
		// share DatePickerDialog's zero-based months.
		DatePickerDialog datePicker = new DatePickerDialog
			(this.context, this, start.year, start.month, start.dayOfMonth);
		
		// apply the locale's first day of week once the picker exists
		datePicker.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
	      public void onShow(DialogInterface dialog) {
			   int firstDay = Calendar.getInstance().getFirstDayOfWeek();
			   DatePicker picker = datePicker.getDatePicker();
			   if (picker != null) { picker.setFirstDayOfWeek(firstDay); }
	      }
	    });
		
		datePicker.setOnCancelListener(this);
		// A button press dismisses rather than cancels, so the cancel listener would not fire and
		// this handler has to report the cancellation itself.
		datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, 
				context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{ 
						if (which == DialogInterface.BUTTON_NEGATIVE) callback.onCancelled();
					}
				});
		datePicker.show();
	}
	
	public void pickDate(long date)
	{
		// Zero means no date yet, so the picker opens on the start of today.
		if (date == 0) date = DateUtils.getTodayStartMillis();
		this.pendingDate = new SnoozeTime(date, 0);
		this.showDatePicker(this.pendingDate);
	}
	
	public void pickDateWithTitle(String title, long start)
	// list of quick choices; the first one opens the date picker
	{
		// Any start of 100 or less, including 0 and negatives, falls back to the start of today.
		if (start <= 100) start = DateUtils.getTodayStartMillis();

		this.pendingDate = new SnoozeTime(start, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setOnCancelListener(this);
		// onClick treats row 0 of these labels as the full picker and rows 1 to 6 as presets.
		builder.setItems(SnoozeTime.getSnoozeLabels(), this);
		builder.create().show();
	}
	
	public void pickDateWithDefault(long start)
	{
		// Zero falls back to the start of today, with zoneType then set to 1 on that new value.
		if (start == 0)
		{
			this.pendingDate = new SnoozeTime(DateUtils.getTodayStartMillis(), 0);
			this.pendingDate.zoneType = 1;
		} else
		 this.pendingDate = new SnoozeTime(start, 1);
		this.showDatePicker(this.pendingDate);
	}


	@Override
	public void onCancel(DialogInterface di) {
		this.pendingDate = null;
		this.callback.onCancelled();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	// quick choice list clicked
	{
		dialog.dismiss();

		if (which == DialogInterface.BUTTON_NEGATIVE) {
			this.callback.onCancelled();
		} else if (which == 0)
		{
			this.showDatePicker(pendingDate);
		} else if (which >= 1 && which <= 6) {
			// Rows are shifted by one because row 0 is the picker, so row 3 calls
			// computeSnoozeTime(2); rows past 6 do nothing.
			long snooze = this.pendingDate.computeSnoozeTime(which - 1);
			this.callback.onValueChosen(String.valueOf(snooze));
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	{
		// pendingDate is null after a cancel or an earlier set, and then the date is dropped.
		if (this.pendingDate == null)
			return;

		this.pendingDate.year = year;
		this.pendingDate.month = month;
		this.pendingDate.dayOfMonth = dayOfMonth;

		long snooze = this.pendingDate.toMillis();
		this.callback.onValueChosen(String.valueOf(snooze));

		// Cleared so a repeated onDateSet call reports nothing further.
		this.pendingDate = null;
	}

}

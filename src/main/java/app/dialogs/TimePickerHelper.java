/*
 * Shows a time picker seeded from a millisecond timestamp and reports the chosen time to the
 * ValueCallback. The time is put into a SnoozeTime, turned back into milliseconds and sent as a
 * decimal string. pendingTime holds the value between showPicker and onTimeSet and is cleared on
 * set or cancel, so no value is reported after a cancel.
 */
package app.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.util.DateUtils;
import app.util.SnoozeTime;

class TimePickerHelper implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener, PendingAction {

    private Context context;
    private ValueCallback listener;
    private SnoozeTime pendingTime;

    public TimePickerHelper( Context context, ValueCallback listener ) {
        this.context = context;
        this.listener = listener;
    }

    public void showPicker( String title, long initialStamp ) {
        // show picker
        long initial = initialStamp;
        // 0 means no start time, so the picker opens at the current time.
        if( initial == 0L ) {
            initial = DateUtils.currentTimeMillis();
        }
        pendingTime = new SnoozeTime( initial, 0 );
        // Follows the device's 12/24-hour setting.
        boolean is24hr = DateFormat.is24HourFormat( context );
        TimePickerDialog dialog = new TimePickerDialog( context, this, pendingTime.hourOfDay, pendingTime.minute, is24hr );
        dialog.setTitle( title );
        dialog.setOnCancelListener( this );
        dialog.setButton( DialogInterface.BUTTON_NEGATIVE, context.getString( android.R.string.cancel ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                if( which == DialogInterface.BUTTON_NEGATIVE ) {
                    listener.onCancelled();
                }
            }
        } );
        dialog.show();
    }

    @Override
    public void execute() {
        // nothing to do
    }

    @Override
    public void onCancel( DialogInterface dlg ) {
        pendingTime = null;
        listener.onCancelled();
    }

    @Override
    public void onTimeSet( TimePicker v, int hour, int minute ) {
        if( pendingTime == null ) {
            // no time pending
            return;
        }
        pendingTime.hourOfDay = hour;
        pendingTime.minute = minute;
        // A picked 00:00 is the only time whose second is set here, to 1, before conversion.
        if( hour == 0 && minute == 0 ) {
            pendingTime.second = 1;
        }
        long timeMillis = pendingTime.toMillis();
        // deliver value in milliseconds via listener
        pendingTime = null;
        // pendingTime was cleared just before this, so a repeated onTimeSet reports nothing more.
        listener.onValueChosen( String.valueOf( timeMillis )  );
    }
}

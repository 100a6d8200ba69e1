/*
 * Shows the currency options from CurrencyFormatter as a single-choice list with the current code
 * preselected, and reports the picked option's value through ValueCallback. Picking row 0 instead
 * opens a free-text dialog seeded with the code passed to show. Back or a touch outside reports a
 * cancellation. show must run first because onClick reads both currencies and selectedCode.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.format.CurrencyFormatter;
import app.util.SelectOption;

class CurrencyDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
// currency selection; the first entry opens a text editor for a custom code
{
	private Context context;
	private ValueCallback callback;
	private String selectedCode;
	
	SelectOption[] currencies;
	
	public CurrencyDialog(Context context, ValueCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void show(String title, String code) 
	{
		this.selectedCode = code;

		this.currencies = CurrencyFormatter.getCurrencyOptions();

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setOnCancelListener(this);
		String[] labels = new String[this.currencies.length];
		// Stays 0 when no option matches, for example a null or unknown code, so row 0 is then
		// preselected.
		int opt = 0;
		for (int i = 0; i < currencies.length; i++)
		{
			labels[i] = this.currencies[i].label;
			if (this.currencies[i].value.equals(code)) opt = i;
		}
		builder.setSingleChoiceItems(labels, opt, this);
		builder.create().show();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) { this.callback.onCancelled(); }

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A single-choice list does not close itself on a tap, so the dialog is dismissed before
		// acting.
		dialog.dismiss();
		if (which == AlertDialog.BUTTON_NEGATIVE) { this.callback.onCancelled(); }
		else if (which == 0)
		// custom code entry
		{
			// Row 0 opens free text, seeded with the code given to show.
			new TextInputDialog(this.context, this.callback).prepare("Set Currency Code", this.selectedCode, (short)0); 
		} else
		{
			// Rows were built in the same order as currencies, so the row index picks its option
			// directly.
			String v = this.currencies[which].value;
			this.callback.onValueChosen(v);
		}
	}
}

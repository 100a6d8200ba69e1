/*
 * Static entry point that opens the right editor or picker for a form field or a raw time value,
 * with results reported through the caller's ValueCallback. openEditor reads the field's title,
 * value and "options" extra, then switches on inputKind to choose a text dialog, choice list,
 * date, time or duration picker, currency or reminder list, signature, location or scan menu.
 * Dialogs that need releasing later are kept in the static pendingDialog, which each open resets
 * and dismissPending runs once. Also sets up an activity's action bar for editor screens.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.ActionBar;

import com.rennevan.BaseActivity;

import java.util.ArrayList;

import app.form.FormField;
import app.resources.ResourceHelper;
import app.util.NumberUtils;
import app.util.SelectOption;

// opens the native editors and pickers for form values
public abstract class DialogUtils
{
	// dialog to release after closing
	private static PendingAction pendingDialog;

	/**
	 * Runs the stored action and clears it, so a second call does nothing.
	 */
	public static void dismissPending()
	{ if (pendingDialog != null) { pendingDialog.execute(); pendingDialog = null; } }

	public static ActionBar getActionBarOf(Context v)
	{
		// The cast requires the context to be a BaseActivity; any other context throws
		// ClassCastException.
		BaseActivity b = (BaseActivity)v;
		return b.getSupportActionBar();
	}

	private static boolean canAddOther(String currentValue, ArrayList a)
	// true when the options contain "other" and the current value is not one of them
	{
		// A null or empty value never takes the free-text path.
		if (currentValue == null || currentValue.length() == 0) return false;

		boolean hasOther = false;
		// Returns false as soon as the value matches any option, even after "other" was seen;
		// options a and other give true for "x" and false for "a".
		for (int i = 0; i < a.size(); i++)
		{
			SelectOption o = (SelectOption)a.get(i);
			if (currentValue.equals(o.value)) return false;
			if ("other".equals(o.value)) hasOther = true;
		}
		return hasOther;
	}

	public static void setupActionBar(Context v, String title)
	{
		ActionBar a = getActionBarOf(v);
		a.setDisplayShowTitleEnabled(true);
		a.setTitle(title);
		a.setHomeButtonEnabled(true);
		a.setDisplayHomeAsUpEnabled(true);
		a.setHomeAsUpIndicator(ResourceHelper.getWhiteDrawableId("done2"));

	    ((Activity)v).getWindow().getDecorView().setSystemUiVisibility(0);
		a.show();
	}
	
	public static void openPicker(Context context, long time, int pickerType, String pickerTitle, ValueCallback callback)
	// time is in milliseconds; pickerType 20 date, 21 date with quick choices, 22 time
	{
		// Cleared because none of these pickers is kept for dismissPending.
		pendingDialog = null;
		// Any other pickerType opens nothing and never calls the callback.
		if (pickerType == 20)
		{
			new DatePickerHandler(context, callback).pickDate(time);
		} else if (pickerType == 21)
		{ new DatePickerHandler(context, callback).pickDateWithTitle(pickerTitle, time); }
		else if (pickerType == 22)
		{ new TimePickerHelper(context, callback).showPicker(pickerTitle, time); }
	}
	
	public static void openEditor(Context context, FormField item, ValueCallback callback)
	// opens the editor matching the field's input kind
	{
		pendingDialog = null;
		String title = item.getTitleWithUnit();
		String value = item.value;
		String options_str = item.getExtra("options");
		// Parsed once here; the location dialog gets the raw string instead.
		ArrayList options = SelectOption.parseOptions(options_str);

		if (item.inputKind == 10)
		 // single selection
		{
			// Normalized first, so canAddOther checks the normalized values.
			SelectOption.normalizeOptions(options);
			
			if (canAddOther(value, options))
			// value not in the list: edit it as text
			{
				TextInputDialog c = new TextInputDialog(context, callback);
				c.prepare(title, value, (short) 1);
				pendingDialog = c;
			} else
			{
				// The scrolling list serves empty lists, more than 12 options, or fields that
				// allow new entries; 1 to 12 fixed options use ChoiceDialog.
				if (options == null || options.size() <= 0 || options.size() > 12 || item.getOnNew() != null)
				{
					ItemListView i = new ItemListView(context, callback);
					i.setAllowNew(item.getOnNew() != null);
					i.showItems(title, value, options);
				} else
				{
					ChoiceDialog c = new ChoiceDialog(context, callback);
					c.show(title, value, options);
				}
			}
		} else if (item.inputKind == 11)
		// multiple selection
		{
			ItemListView i = new ItemListView(context, callback);
			i.setMultiSelect(true);
			i.setAllowNew(item.getOnNew() != null);
			i.showItems(title, value, options);
		} else
		  switch (item.inputKind)
		  {
		    // These text kinds pass their inputKind straight through to prepare.
		    case 1: case 3: case 4: case 5: case 7: case 8:
		    {
		    	TextInputDialog t = new TextInputDialog(context, callback);
		    	t.prepare(title, value, item.inputKind);
		    	pendingDialog = t;
		    } break;
		    case 6:
		    {
		   	 	TextInputDialog t = new TextInputDialog(context, callback);
		    	// The field's digit setting is passed as the limit for the input.
		    	t.showLimited(title, value, item.inputKind, item.getDigit());
		    	pendingDialog = t;
		   	} break;
		    case 20:
		   	 // The stored value is parsed as a number of milliseconds; kind 32 below opens the
		   	 // same picker.
		   	 new DatePickerHandler(context, callback).pickDate(NumberUtils.parseLong(value));
		    break;
		  	case 2:
		    {
		    	HtmlEditorView h = new HtmlEditorView(context, callback);
		    	h.load(title, value);
		    	pendingDialog = h;
		    } break;
		    case 21:
		   	 new DatePickerHandler(context, callback).pickDateWithTitle(title, NumberUtils.parseLong(value));
		    break;
		    case 22:
		   	 new TimePickerHelper(context, callback).showPicker(title, NumberUtils.parseLong(value));
		    break;
		    case 25: // duration
		   	 // The stored value is read as minutes, the unit TimeDurationDialog returns.
		   	 new TimeDurationDialog(context, callback).showDuration(title, NumberUtils.parseLong(value));
		    break;
		    case 23: // currency
	   	 		new CurrencyDialog(context, callback).show(title, value);
	    	break;
		    case 24: // reminder
		    // The stored value is matched against the reminder presets to preselect one.
		    new ReminderDialog(context, callback).showReminderChoices(title, NumberUtils.parseLong(value));
		    break;
		    
		    case 32:
		   	 new DatePickerHandler(context, callback).pickDate(NumberUtils.parseLong(value));
		    break;
		    
		    case 34:
		    {
		   	 ReadingDialog t = new ReadingDialog(context, callback);
		   	 t.showLimited(title, value, item.inputKind, item.getDigit());
		   	 pendingDialog = t;
		   	} break;

		    case 200:
		    new DatePickerHandler(context, callback).pickDateWithDefault(NumberUtils.parseLong(value));
		    break;
			
		    case 27: // signature
		   	 	new SignatureScreen(context, callback).showSignature(title, value, false);
		    break;
		    case 28: // location choices
		   	 	new LocationDialog(context, callback).show(title, value, options_str);
		    break;

		  	case 29: // button: barcode, OCR or a menu with edit too
		  	{
		  		ActionMenuHandler l = new ActionMenuHandler(context, callback);
		  		// An options string of "barcode" or "ocrcode" skips the menu and starts that scan
		  		// at once.
		  		if ("barcode".equals(options_str))
		      	l.openBarcode();
		  		else if ("ocrcode".equals(options_str))
		     	 l.openOcr();
		     	else
		     	 l.show(title, value);
		  	} break;
		  	
		  	// Unknown kinds open nothing and leave the callback uncalled.
		  	default: break;
	}
	
	}

}

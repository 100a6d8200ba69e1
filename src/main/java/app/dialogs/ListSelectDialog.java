/*
 * Two-step picker that first lists the notebooks from the settings manager, then the notes of the
 * chosen notebook, and hands the picked note's text to a TextCallback. selectedKey tells onClick
 * which step is open: null means the notebook list, a key means that notebook's notes. keys and
 * values are filled in the map's iteration order, so a row index maps back to its key. Cancelling
 * does nothing and never calls the callback.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import app.account.AppController;
import app.format.TextFormatter;
import app.resources.ResourceHelper;
import com.rennevan.R;

class ListSelectDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
// two-step choice: first a setting, then one of its values
{
	private Context context;
	private TextCallback callback;
	
	private String selectedKey;
	private ArrayList keys;
	private ArrayList values;
	private ArrayList options;

	public ListSelectDialog(Context context, TextCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	private void showItemsFor(String key) 
	{ 
		this.selectedKey = key;
		
		this.options = AppController.getSettingsManager().getNotes(key);
		String[] _options = new String[options.size()];
		// Only the row labels are cut to 75 characters; onClick returns the full note text from
		// options.
		for (int i = 0; i < options.size(); i++) _options[i] = TextFormatter.truncateTextTo((String)options.get(i), 75, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("");
		builder.setOnCancelListener(this);
		builder.setSingleChoiceItems(_options, -1, this);
		builder.show();
	}
	
	public void showChoices() 
	{ 
		this.selectedKey = null; 
		
		LinkedHashMap data = AppController.getSettingsManager().getNotebooks();
		this.keys = new ArrayList();
		this.values = new ArrayList();
		
		// A LinkedHashMap keeps its insertion order, so each row stays aligned with the key at the
		// same index.
		for (String key : (Set<String>)data.keySet()) {
			String value = (String)data.get(key);
			this.values.add(value);
			this.keys.add(key);
        }
		String[] _options = new String[values.size()];
		_options = (String[]) this.values.toArray(_options);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(ResourceHelper.getStringSafe(R.string.choose));
		builder.setOnCancelListener(this);
		builder.setSingleChoiceItems(_options, -1, this);
		builder.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) { }

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The negative button sends the next click back to the notebook step.
		if (which == DialogInterface.BUTTON_NEGATIVE) { this.selectedKey = null; }
		else
		{
			if (this.selectedKey == null)
			{
				// An index outside the notebook list is ignored.
				if (which >= 0 && which < this.keys.size()) 
				{ this.showItemsFor((String)this.keys.get(which)); }
			} else
			{
				String v = (String)this.options.get(which); 
				this.callback.onTextChosen(v);
			}
		}
	}
	
}

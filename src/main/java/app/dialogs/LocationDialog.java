/*
 * Offers a dialog of ways to supply a location and reports the outcome to a ValueCallback, as a
 * string through onValueChosen or as onCancelled. show builds the row texts together with a
 * parallel list of option types. onClick maps the tapped row back to its type, and then either
 * resolves a value at once, hands the callback to a text input dialog, or opens a map. title, text
 * and geoData are stored by show because onClick needs them later.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.account.AddressLookup;
import app.account.AppController;
import app.resources.ResourceHelper;
import com.rennevan.R;
import app.util.DeviceUtils;
import ui.widget.MapIntents;

class LocationDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
// location choices: current location, address, manual entry or map
{
	private Context context;
	private ValueCallback callback;
	
	private String title;
	private String text;
	private String geoData;
	/**
	 * Holds the option types in row order. Types 0 to 3 are chosen in onClick.
	 */
	private ArrayList optionTypes; // Integers
    
	public LocationDialog(Context context, ValueCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void show(String title, String text, String geoData)
	{
		this.title = title;
		this.geoData = geoData;
		this.text = text;
		
		// optionTypes runs parallel to list, so a row index gives its action type.
		this.optionTypes = new ArrayList();
		// The row texts, in the same order as optionTypes.
		ArrayList list = new ArrayList();

		list.add(ResourceHelper.getStringSafe(R.string.location_current));
		this.optionTypes.add(0);
		// The address option appears only when geoData is not empty.
		if (geoData != null && geoData.length() > 0) 
		{
			list.add(ResourceHelper.getStringSafe(R.string.location_address));
			this.optionTypes.add(1);
		}
		// Manual entry is always offered; the map option only when text is not empty.
		list.add(ResourceHelper.getStringSafe(R.string.location_enter));
		// Without geoData, the rows are 0, 3, 2, so tapping the second row (index 1) gives type 3,
		// which is manual entry.
		this.optionTypes.add(3);
		if (text != null && text.length() > 0) 
		{
			list.add(ResourceHelper.getStringSafe(R.string.open_map));
			this.optionTypes.add(2);
		}

		String[] as = new String[list.size()];
		list.toArray(as); 
		
		AlertDialog.Builder c = new AlertDialog.Builder(this.context);
		c.setTitle(title);
		// The list rows and the Cancel button share onClick, so which tells them apart.
		c.setOnCancelListener(this).setItems(as, this).setNegativeButton(android.R.string.cancel, this);
		
	    c.create().show();
	}
	

	@Override
	public void onCancel(DialogInterface dialog) { this.callback.onCancelled(); }

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Dismissed first, so the dialog is gone before any follow-up dialog or app opens.
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_NEGATIVE) { this.callback.onCancelled(); }
		else
		{ 
			// which is a row index here, since the negative button is handled above.
			int t = (int)this.optionTypes.get(which);
			// 2: open the map
			if (t == 2)
			{ 
				// Reports a cancel before leaving for the map, so no value comes back from it.
				this.callback.onCancelled();
				Intent intent = MapIntents.buildMapIntent(this.geoData, this.text);
				AppController.getInstance().getActivity().startActivity(intent);
				return; 
			}
			// 3: enter the location as text
			else if (t == 3)
			{ 	
				// The same callback is handed on, so the typed text reaches the caller, with the
				// current text as the starting value.
				new TextInputDialog(this.context, this.callback)
					.prepare(this.title, this.text, (short)1); 
				return;
			}
			
			String v;
			// Type 0 reads the stored location setting; type 1 geocodes geoData.
			if (t == 0) v = AppController.getSettingsManager().getSetting("location");
			else if (t == 1) v = AddressLookup.geocodeAddress(this.geoData);
			else v = null;
			
			// A null result reports a cancel and shows a message instead.
			if (v != null)
			 callback.onValueChosen(v);
			else
			{
				callback.onCancelled();
				DeviceUtils.showSnackbar(this.context, ResourceHelper.getStringSafe(R.string.location_unavailable));
			}
		}
	}
}

/*
 * Presents a list dialog with three choices for one value (manual edit, text scan, barcode scan)
 * and routes the picked row to a text dialog or to the OCR or scan activity. All of them report
 * back through the same ValueCallback. show stores the label and value that onItemAction later
 * hands to the text dialog, so show must run before an edit choice. Any other action, or a data
 * change in the list, is reported as a cancellation.
 */
package app.dialogs;

import android.content.Context;

import com.rennevan.OcrActivity;
import com.rennevan.ScanActivity;
import com.rennevan.R;

import app.form.FormData;
import app.form.FormField;
import app.listui.ItemActionListener;
import app.resources.ResourceHelper;
import app.ui.dialog.ListDialog;

// menu offering manual edit, OCR or barcode input for a value
class ActionMenuHandler implements ItemActionListener
{
	private Context context;
	private ValueCallback callback;
	
	private String label;
	private String value;

	public ActionMenuHandler(Context context, ValueCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void onItemAction(FormField a)
	{
		if ("edit".equals(a.value))
		{
			 TextInputDialog d = new TextInputDialog(this.context, this.callback);
			 // Kind 1 is the same text kind DialogUtils forwards to prepare for inputKind 1.
			 d.prepare(this.label, this.value, (short)1);
		} else if ("barcode".equals(a.value))
		  this.openBarcode();
		 else if ("ocrcode".equals(a.value))
		  this.openOcr();
		 else
		  this.callback.onCancelled();
	}
	
	public void openOcr()
	{
		// The label goes into a static field of OcrActivity, so it must be set before the hand-off
		// and is shared by every caller.
		OcrActivity.label = this.label;
		OcrActivity.setDataForOcr(null, this.callback);
	}
	
	public void openBarcode()
	{
		ScanActivity.setDataForScan(null, this.callback);
	}
	
	public void show(String label, String value)
	// shows the edit, OCR and barcode choices
	{
		this.label = label;
		this.value = value;
		FormData d = new FormData();
		d.layout = 4;
		// The keys "edit", "ocrcode" and "barcode" are the strings onItemAction compares against
		// the picked field's value.
		d.addItem(FormField.createField((short)0, ResourceHelper.getStringSafe(R.string.edit), "edit", "", "img:edit"));
		d.addItem(FormField.createField((short)0, ResourceHelper.getStringSafe(R.string.scan_text), "ocrcode", "", "img:ocr"));
		d.addItem(FormField.createField((short)0, ResourceHelper.getStringSafe(R.string.scan_barcode), "barcode", "", "img:barcode"));
		ListDialog l = new ListDialog(this.context, this);
		l.setData(d, "");
		l.showList();
	}
	
	/**
	 * A change in the list is not a choice, so the caller is told the edit was cancelled.
	 */
	@Override
	public void onDataChanged()  {  this.callback.onCancelled(); }

}

/*
 * Shows FormData as a tappable list in a dialog and reports back through ItemActionListener.
 * setData must be called before showList, which builds the ListView and adapter and passes the
 * list to show. show adds an optional header, dismisses any earlier dialog and opens a new one. A
 * tap dismisses the dialog and reports the tapped visible field through onItemAction, while
 * cancelling reports onDataChanged instead.
 */
package app.ui.dialog;

import app.form.FormData;
import app.form.FormField;
import app.listui.ItemActionListener;
import app.util.DeviceUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.rennevan.BaseActivity;

public class ListDialog implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

	private FormData data;
	private Context context;
	private ItemActionListener listener;
	private AlertDialog dialog;
	private ListView listView;
	private String headerText;

	public ListDialog(Context context, ItemActionListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * On devices other than tablets, context must be a BaseActivity, because its window's system
	 * UI flags are read.
	 */
	private void show(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setOnCancelListener(this);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (headerText != null && headerText.length() > 0){
			layout.addView(new HeaderTextView(context, headerText));
		}
		layout.addView(view);
		builder.setView(layout);
		if (dialog != null){
			// dismiss the previously shown dialog first
			dialog.dismiss();
			dialog = null;
		}

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		if (DeviceUtils.isTablet()){
			dialog.setOnShowListener(
				new DialogInterface.OnShowListener(){
					@Override
					public void onShow(DialogInterface dialog) {
						// Reads the field rather than the parameter, so this refers to the dialog
						// created just above.
						ListDialog.this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}
			);
		}

		// keep the dialog window unfocusable while it is being shown
		if (!DeviceUtils.isTablet()){
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		dialog.show();

		// copy the activity's system ui settings to the dialog, then make it focusable again
		if (!DeviceUtils.isTablet()){
			BaseActivity activity = (BaseActivity)context;
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}
	
	public void setData(FormData data, String headerText){
		this.data = data;
		// trimLabels is called on the object the caller passed, not on a copy.
		this.data.trimLabels();
		this.headerText = headerText;
	}

	public void showList(){
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);
		ListAdapter adapter = new ListAdapter(data);
		listView.setAdapter(adapter);
		show(listView);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		listener.onDataChanged();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		dialog.dismiss();
		// position is a visible-item index, the same one the adapter used.
		FormField item = data.getVisibleItem(position);
		listener.onItemAction(item);
	}

}

/*
 * Opens an editor dialog for one form field when run, and stores the chosen value in result, or
 * null on cancel. Either outcome restores the main panel screen and then calls notify() while
 * holding the task's monitor, waking a thread that waits on this task for the result.
 */
package rennevan.core.scripting;

import app.dialogs.DialogUtils;
import app.dialogs.ValueCallback;
import app.form.FormField;

import com.rennevan.BaseActivity;

import rennevan.ui.mainview.MainPanel;

public class ScriptTask implements Runnable, ValueCallback {

	BaseActivity activity;
	FormField request;
	
	public String result = null;

	public ScriptTask(BaseActivity activity, FormField formRequest) 
	{
		this.activity = activity;
		request = formRequest;
	}

	@Override
	public void onSelected(String key) {}

	@Override
	public void onValueChosen(String value) 
	{
		synchronized(this)
		{
			result = value;
			restoreMainView();
			notify();
		}
	}

	@Override
	public void onCancelled() 
	{
		synchronized(this)
		{
			result = null;
			restoreMainView();
			notify();
		}
	}

	@Override
	public void run() {
		DialogUtils.openEditor(activity, request, this);
	}
	
	private void restoreMainView()
	{
		MainPanel mainPanel = (MainPanel) activity.getController();
		
		activity.setScreen(mainPanel);
		mainPanel.updateSidebar();
	}

}

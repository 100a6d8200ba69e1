package app.dialogs;

/**
 * The dialogs here report a result through onValueChosen or end with onCancelled.
 */
public interface ValueCallback 
{
	public abstract void onSelected(String value);
	
	// called with the chosen value
	public abstract void onValueChosen(String value);

	// called when the dialog is cancelled
	public abstract void onCancelled();
	
}

package app.dialogs;

// action run when the pending dialog is dismissed
public interface PendingAction 
{
	/**
	 * DialogUtils.dismissPending runs this at most once, then drops the reference.
	 */
	public abstract void execute();

}

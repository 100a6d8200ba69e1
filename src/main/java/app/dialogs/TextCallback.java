/*
 * Receives the text a dialog picked, such as ListSelectDialog's chosen note.
 */
package app.dialogs;

public interface TextCallback {

	public abstract void onTextChosen(String text);

}

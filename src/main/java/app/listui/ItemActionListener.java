/*
 * Callback for an action on a form field and for a change in the data.
 */
package app.listui;

import app.form.FormField;

public interface ItemActionListener {

    void onItemAction(FormField formField);

    void onDataChanged();
}

/*
 * Lets a picker launch its activity and later claim the result by request code.
 */
package app.picker;

import app.form.OptionItem;

import android.content.Intent;

import com.rennevan.BaseActivity;

public interface ResultHandler {

    public void start(BaseActivity context);
    public boolean handleResult(int requestCode, Intent data, OptionItem request);

}

/*
 * Runs a yes/no prompt whose answer another thread can wait for. The constructor prepares the
 * message and button labels, run() builds and shows the dialog, and onClick stores the answer in
 * confirmed and calls notify on this object.
 */
package rennevan.core.scripting;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class ConfirmDialog implements Runnable, DialogInterface.OnClickListener {
  /**
   * True only after the positive button was pressed.
   */
  boolean confirmed;
  String message;
  Context context;
  String yesLabel, noLabel;

  public ConfirmDialog(Context context, String message, String labels) {
    this.context = context;
    this.message = message;
    if (labels != null) {
      // "Yes|No" gives two labels; any other split count, such as "OK" or "A|B|C", makes the whole
      // string the positive label and gives the negative button an empty label instead of the
      // system default.
      String buttons[] = labels.split("\\|");
      if (buttons.length == 2) {
        yesLabel = buttons[0];
        noLabel = buttons[1];
      } else {
        yesLabel = labels;
        noLabel = "";
      }
    }

    // message must not be null; "Delete item" becomes "Delete item?", while "Done." stays as it
    // is.
    if (!this.message.endsWith(".") && !this.message.endsWith("?"))
      this.message = this.message += "?";
  }


  public void onClick(DialogInterface dialog, int id) {
    synchronized (this) {
      // Every button other than the positive one counts as a refusal. The flag is set and notify
      // called inside the same lock.
      confirmed = (id == DialogInterface.BUTTON_POSITIVE);
      this.notify();
    }
  }

  @Override
  public void run() {
    AlertDialog.Builder alert = new AlertDialog.Builder(context);
    alert.setMessage(message);

    if (yesLabel != null) {
      alert.setPositiveButton(yesLabel, this); // button with label
    } else {
      alert.setPositiveButton(android.R.string.yes, this);
    }
    if (noLabel != null) {
      alert.setNegativeButton(noLabel, this); // button with label
    } else {
      alert.setNegativeButton(android.R.string.no, this);
    }

    // The dialog can close only through a button, and each button calls onClick.
    alert.setCancelable(false);
    // show alert
    AlertDialog dialog = alert.show();
    // center the message text
    TextView text = (TextView) dialog.findViewById(android.R.id.message);
    text.setGravity(Gravity.CENTER);
  }

}

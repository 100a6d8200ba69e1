package rennevan.core.scripting;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.c_2;

class ConfirmDialog implements Runnable, DialogInterface.OnClickListener {
  boolean confirmed;
  String message;
  Context context;
  String yesLabel, noLabel;

  public ConfirmDialog(Context context, String message, String labels) {
    this.context = context;
    this.message = message;
    if (labels != null) {
      String buttons[] = labels.split("\\|");
      if (buttons.length == 2) {
        yesLabel = buttons[0];
        noLabel = buttons[1];
      } else {
        yesLabel = labels;
        noLabel = "";
      }
    }

    if (!this.message.endsWith(".") && !this.message.endsWith("?"))
      this.message = this.message += "?";
  }


  public void onClick(DialogInterface dialog, int id) {
    synchronized (this) {
      confirmed = (id == DialogInterface.BUTTON_POSITIVE);
      this.notify();
    }
  }

  @Override
  public void run() {
    c_2.a_2 alert = new c_2.a_2(context);
    alert.i(message);

    if (yesLabel != null) {
      alert.p(yesLabel, this); // button with label
    } else {
      alert.o(android.R.string.yes, this);
    }
    if (noLabel != null) {
      alert.k(noLabel, this); // button with label
    } else {
      alert.j(android.R.string.no, this);
    }

    alert.d(false);
    // show alert
    c_2 dialog = alert.v();
    // center the message text
    TextView text = (TextView) dialog.findViewById(android.R.id.message);
    text.setGravity(Gravity.CENTER);
  }

}

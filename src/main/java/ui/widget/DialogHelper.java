/*
 * Shows progress, info and error dialogs. An instance keeps at most one progress dialog for its
 * context and dismisses it before any alert, so the spinner does not stay on screen under the
 * alert. The static methods share one static field that holds the most recently shown alert.
 * showMessage only picks the branch; showInfo and showError build, show and then adjust the alert.
 */
package ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.form.MessageType;
import app.resources.ResourceHelper;

public class DialogHelper {

    /**
     * Shared by every instance and by both static methods; each showInfo or showError call
     * replaces it with the alert it has just shown.
     */
    private static AlertDialog dialog;
    /**
     * Null whenever no progress dialog is open; dismissProgress resets it so the next PROGRESS
     * message creates a fresh dialog.
     */
    private ProgressDialog progressDialog;

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * For PROGRESS, a null message closes the spinner, the first non-null message opens an
     * indeterminate dialog with an empty title, and later messages only change its text. focusView
     * is used only by the ERROR branch.
     */
    public void showMessage(String msg, MessageType type, final View focusView) {
        switch (type) {
            case PROGRESS:
                if (msg == null) {
                    dismissProgress();
                } else if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(context, "", msg, true);
                } else {
                    progressDialog.setMessage(msg);
                }
                break;
            case INFO:
                dismissProgress();
                showInfo(context, null, msg);
                break;
            case ERROR:
                dismissProgress();
                showError(context, msg, focusView);
                break;
        }
    }

    public static void showInfo(Context context, String title, String msg) {
        if (dialog != null) {
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.create();

        // show() creates and displays the dialog; the message view can only be looked up after
        // this, because it exists only once the dialog is shown.
        dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }
        // Tapping outside does not close the alert, while the back key still does because the
        // builder set it cancelable.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * context must be an Activity, because the cast below is needed for its layout inflater to
     * build the custom title; any other Context throws ClassCastException. A null message is
     * replaced by a fixed placeholder string.
     */
    public static void showError(final Context context, String msg, final View focusView) {
        if (dialog != null) {
            dialog = null;
        }

        if (msg == null) {
            msg = "@empty";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Activity activity = (Activity) context;
        builder.setCustomTitle(activity.getLayoutInflater().inflate(ResourceHelper.errorDialogLayout, null));
        // The leading newline adds a blank line between the custom title view and the message
        // text.
        builder.setMessage("\n"+msg);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
        builder.create();

        dialog = builder.show();

        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        // Tints the OK button with the app's primary color; getButton only returns it after
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourceHelper.getPrimaryColor());
        dialog.setCanceledOnTouchOutside(false);
        // Whenever the error is closed, by OK or by back, the soft keyboard is opened again on
        // focusView so the user can correct the field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (focusView != null) {
                    UiUtils.toggleKeyboard(context, true, focusView);
                }
            }
        });
    }
}

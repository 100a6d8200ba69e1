/*
 * Watches script console output and reacts only to errors. Each error message is joined with the
 * script line it came from and shown in a dialog. The dialog's Details button renders an HTML
 * report through ScriptHost. A list request is sent after the dialog is shown.
 */
package rennevan.core.scripting;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AlertDialog;

import app.library.AppLoader;

/**
 * Handles Javascript errors and prints them to dialog
 */
class JsErrorClient extends WebChromeClient {
    private ScriptHost engine;

    public JsErrorClient(ScriptHost e) {
        this.engine = e;
    }

    private void showError(String message, int line) {
        Context context = engine.getContext();
        if (context == null) return; // do not show errors if not attached
        new AlertDialog.Builder(context)
                .setTitle("Oops, an error occurred!")
        .setNegativeButton("Details", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                    String html = "<h3>Javascript Error</h3><br/><b>Line Number: </b>" + line + "<br/><br/>" +
                                            TextUtils.htmlEncode(message);
                                    engine.showHtml(html);
                            }
                        })
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        })
        .create().show();
    }

    private String sourceLine (int line) {
        try {
            String[] lines = engine.loadedScript.split("\n");
            if (line <= 0 || line >= lines.length) return "";
            String str = lines[line-1].trim();
            int semicolon = str.indexOf(";");
            // A semicolon at position 0 leaves the line uncut.
            return (semicolon > 0) ? str.substring(0, semicolon) : str;
        } catch (Exception e) {
            return "Cannot found source code";
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR) return false;
        // The user sees the adjusted number, while sourceLine gets the raw console number because
        // it indexes engine.loadedScript.
        int line = AppLoader.scriptOffset(consoleMessage.lineNumber()); // adjust to correct lines
        String message = consoleMessage.message()+ "\n--------------\n" + sourceLine(consoleMessage.lineNumber());
        showError(message, line);
        engine.sendListRequest();
        // Returning true marks the error as handled. Non-error messages return false above and get
        // the default handling.
        return true;
    }

}

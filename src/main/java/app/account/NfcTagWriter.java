/*
 * Writes and reads NFC tags holding an https link whose func query parameter carries a script
 * reference. requestWrite moves to the UI thread, and enableWriteMode stores the text and turns on
 * foreground dispatch so discovered tags reach the current activity. onNewIntent then either
 * writes the pending link once or, when no write is pending, reads the tag's id and first NDEF
 * record and opens the page it names through AppController. The writeMode flag and pendingText
 * carry state from the request to that later intent.
 */
package app.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;

import com.rennevan.BaseActivity;

import java.io.IOException;

import ui.widget.DialogHelper;

public class NfcTagWriter
{
    /**
     * Null on devices without NFC, in which case requests and intents are ignored.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Set by enableWriteMode and cleared by the next tag intent, so one request writes at most one
     * tag.
     */
    private boolean writeMode;
    private String pendingText;
    /**
     * Hex id of the last tag read; set only on the read path, not when writing.
     */
    public static String lastTagId = "";
    /**
     * Authority for written links; when reading, handleUri checks only the scheme, not this host.
     */
    private static String DEFAULT_HOST = "www.tags.example";

    public NfcTagWriter(Context context)
    {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        writeMode = false;
    }

    public void requestWrite(final String text)
    {
        if (nfcAdapter == null)
            return;

        final BaseActivity activity = (BaseActivity)AppController.getInstance().getActivity();
        if (activity == null)
            return;

        // enableWriteMode changes the activity's foreground dispatch, so it is run on that
        // activity's UI thread.
        activity.runOnUiThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (activity != null)
                        enableWriteMode(text);
                }
            }
        );
    }

    private void showStatus(String msg)
    {
        DialogHelper.showInfo(AppController.getInstance().getActivity(), "Write NFC Tag", msg);
    }

    private void handleUri(String uri)
    {
        // Links starting with https are reduced to their func parameter, which is null when
        // absent; other strings are used whole as the reference.
        if (uri.startsWith("https"))
        {
            // get the func parameter
            Uri schemeUri = Uri.parse(uri);
            uri = schemeUri.getQueryParameter("func");
        }

        // the page name is the part before the first dot; a link without func opens nothing
        int index = uri != null ? uri.indexOf(".") : -1;
        // For a reference such as orders.open, index is 6 and the page opened is orders, with the
        // full reference passed along; text without a dot opens nothing.
        if (index > -1)
        {
            String p = uri.substring(0, index);
            AppController.getInstance().openPageAt(p, uri);
        }
    }

    private String readTagFromIntent(Intent intent)
    {
        // get tag id
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        StringBuilder tagId = new StringBuilder();
        // Relies on the intent carrying a tag, which onNewIntent checks first. Each id byte
        // becomes two uppercase hex digits, so bytes 0x04 and 0xA1 give 04A1.
        byte[] id = tag.getId();
        if (id != null)
        {
            for (byte x : id)
                tagId.append(String.format("%02X", x));
        }
        lastTagId = tagId.toString();

        // get ndef message
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null && messages.length > 0)
        {
            // Only the first record of the first message is examined, and only if it converts to a
            // URI.
            NdefMessage msg = (NdefMessage) messages[0];
            NdefRecord[] records = msg.getRecords();
            if (records.length > 0)
            {
                Uri uri = records[0].toUri();
                if (uri != null)
                    return uri.toString();
            }
        }
        return null;
    }

    private boolean writeTag(Tag tag)
    {
        // create uri
        Uri.Builder str = new Uri.Builder();
        // appendQueryParameter encodes pendingText and getQueryParameter decodes it on read, so
        // the text comes back unchanged.
        str.scheme("https").authority(DEFAULT_HOST).appendQueryParameter("func", pendingText);
        Uri uri = str.build();

        // create ndef record
        NdefRecord record = NdefRecord.createUri(uri);
        NdefMessage message = new NdefMessage(new NdefRecord[]{ record });

        try
        {
            // format and write to tag
            Ndef ndef = Ndef.get(tag);
            // Tags already in NDEF format are checked for writability and capacity before writing;
            // otherwise a formatable tag is formatted with the message in one step, and anything
            // else is reported as unsupported.
            if (ndef != null)
            {
                ndef.connect();

                // make sure tag is writable
                if (!ndef.isWritable())
                {
                    showStatus("Read-only tag.");
                    return false;
                }

                // check if there's enough space
                int size = message.toByteArray().length;
                // Size is the serialized message length in bytes.
                if (ndef.getMaxSize() < size)
                {
                    showStatus("Tag doesn't have enough free space.");
                    return false;
                }

                // write the data
                ndef.writeNdefMessage(message);
                showStatus("Tag written successfully.");
                return true;
            }
            else
            {
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null)
                {
                    try
                    {
                        format.connect();
                        format.format(message);
                        showStatus("Tag written successfully!");
                        return true;
                    }
                    catch (IOException e)
                    {
                        showStatus("Unable to format tag to NDEF.");
                        return false;
                    }
                }
                else
                {
                    showStatus("Tag doesn't appear to support NDEF format.");
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            // Connection or write errors on the NDEF path end here with a generic failure message;
            // format errors are handled in the inner catch.
            showStatus("Failed to write tag");
            return false;
        }
    }

    private void enableWriteMode(String uri)
    {
        if (nfcAdapter == null)
        {
            showStatus("This device has no NFC Support!");
            return;
        }

        if (!nfcAdapter.isEnabled())
        {
            showStatus("Please enable NFC in the Android Settings!");
            return;
        }

        // writeMode and pendingText are set here, after the NFC checks pass, rather than in
        // requestWrite.
        showStatus("Hold the back of your device over the tag to write");
        writeMode = true;
        pendingText = uri;

        BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();

        // route discovered tags to the current activity
        Intent intent = BaseActivity.createLaunchIntent(activity, null, null);
        // SINGLE_TOP delivers a discovered tag to the existing activity as a new intent instead of
        // starting another instance, and FLAG_MUTABLE lets the system add the tag extras to the
        // pending intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        // Only ACTION_TAG_DISCOVERED is filtered, with no tech lists.
        IntentFilter[] nfcIntentFilter = new IntentFilter[]{ new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, nfcIntentFilter, null);
    }

    public boolean onNewIntent(Intent intent, Context context)
    {
        if (nfcAdapter == null)
            return false;

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null)
            return false;

        if (writeMode)
        {
            // writeMode is cleared before writing, so a failed write still ends write mode; the
            // result of writeTag is not used.
            writeMode = false;
            writeTag(tag);
            pendingText = null;
        }
        else
        {
            String uri = readTagFromIntent(intent);
            if (uri != null)
                handleUri(uri);
        }

        // True whenever a tag was present, whether or not the write or read succeeded.
        return true;
    }
}

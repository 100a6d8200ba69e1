/*
 * Lets the user open any document through the system picker and loads it into a form request.
 * start stores the activity as context and launches the picker with request code 104. handleResult
 * then relies on that same context, through loadFile, to query the name and MIME type and read the
 * content. Files over 512000 bytes are rejected with an error message.
 */
package app.picker;

import app.account.AppController;
import app.form.MessageType;
import app.form.OptionItem;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.rennevan.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePicker implements ResultHandler {

    private Context context;

    @Override
    public void start(BaseActivity context){
        this.context = context;
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        try {
            context.startActivityForResult(Intent.createChooser(fileIntent, "Select File"),
                    104);
        }catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public boolean handleResult(int requestCode, Intent data, OptionItem request){

        if(requestCode != 104)
            return false;

        // A null intent, as from a cancelled pick, is still reported as handled.
        if (data != null) {
            Uri contentUri = data.getData();
            loadFile(contentUri, request);
        }

        return true;
    }

    /**
     * Reads in 4096-byte chunks until read returns -1; on an IOException the request's data is
     * cleared and nothing is applied.
     */
    private void loadFile(Uri contentUri, OptionItem request) {

        Cursor cursor = context.getContentResolver()
                .query(contentUri, new String[]{
                        OpenableColumns.DISPLAY_NAME,
                        "mime_type",
                        OpenableColumns.SIZE }, null, null, null);

        cursor.moveToFirst();

        request.value = cursor.getString(0);
        request.mimeType = cursor.getString(1);

        cursor.close();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
            int nRead;
            byte[] data = new byte[4096];

            while ((nRead = inputStream.read(data)) >= 0)
                baos.write(data, 0, nRead);

            inputStream.close();

        } catch (IOException e) {
            // Unable to read file
            request.imageData = null;
            return;
        }

        // 512000 is 500 × 1024, the 500KB in the message; an oversize file is reported and
        // imageData keeps its previous value.
        if(baos.size() > 512000){
            AppController.getInstance().getState().showMessage("File Too big: limit is 500KB", MessageType.ERROR);
            return;
        }

        request.imageData = baos.toByteArray();

        if(request.imageData != null)
            AppController.getInstance().applyAction(request, true);

    }

}

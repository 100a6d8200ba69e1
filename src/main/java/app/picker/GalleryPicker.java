/*
 * Picks one or more images from a gallery app and turns each into oriented JPEG bytes via
 * CameraPicker.decodeAndOrient. start records the activity as context and launches a multi-select
 * chooser with request code 103. handleResult loads every selected URI, or the single one, through
 * loadImage. loadImage checks the MIME type and hands each image to the controller.
 */
package app.picker;

import app.exif.ExifData;
import app.form.OptionItem;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.account.AppController;

import com.rennevan.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPicker implements ResultHandler {

    private Context context;

    /**
     * The URI is opened twice: the first stream is closed after reading the EXIF orientation, and
     * a fresh one supplies the pixels for decoding. Read failures and out-of-memory errors both
     * give null.
     */
    private byte[] readImageBytes(Uri contentUri)
    {
        try {

            InputStream orientationStream = context.getContentResolver().openInputStream(contentUri);

            if(orientationStream == null)
                return null;

            ExifData exif = new ExifData(orientationStream);
            int orientation = exif.getOrientation();
            orientationStream.close();

            InputStream imageStream = context.getContentResolver().openInputStream(contentUri);

            return CameraPicker.decodeAndOrient(imageStream, orientation);

        }catch (IOException e){
            // Unable to read file or create bitmap
            return null;
        }catch (OutOfMemoryError e){
            return null;
        }
    }

    private void loadImage(Uri contentUri, OptionItem request, boolean mainThread) {

        Cursor cursor = context.getContentResolver()
                    .query(contentUri, new String[] {
                        OpenableColumns.DISPLAY_NAME,
                        "mime_type" }, null, null, null);

        cursor.moveToFirst();

        request.value = cursor.getString(0);
        request.mimeType = cursor.getString(1);
        cursor.close();

        // Only MIME types containing "image/" are decoded; for other types the name and type are
        // still copied into the request, but no action follows.
        if(request.mimeType != null && request.mimeType.contains("image/")){

            request.imageData = readImageBytes(contentUri);

            if(request.imageData != null)
                AppController.getInstance().applyAction(request, mainThread);
        }

    }

    @Override
    public void start(BaseActivity context){
        this.context = context;
        Intent chooseFile = new Intent();
        chooseFile.setType("image/*");
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        chooseFile.setAction(Intent.ACTION_GET_CONTENT);
        try {
            context.startActivityForResult(Intent.createChooser(chooseFile, "Select Image"),
                    103);
        }catch (ActivityNotFoundException e) {
        }

    }

    @Override
    public boolean handleResult(int requestCode, Intent data, OptionItem request){

        if(requestCode != 103)
            return false;

        // Multiple selections arrive as ClipData. Each image gets its own clone of the request and
        // is applied off the main thread, and the top page is reopened once after all of them.
        if (data.getClipData() != null) {

            ClipData clipData = data.getClipData();

            List<Uri> uriList = new ArrayList<>();

            for (int i = 0; i < clipData.getItemCount(); i++) {

                ClipData.Item item = clipData.getItemAt(i);
                Uri uri = item.getUri();

                loadImage(uri, request.clone(), false);
            }

            AppController.getInstance().reopenTopPage();

        } else {

            // A single pick is loaded only when its URI uses the content scheme.
            Uri contentUri = data.getData();

            String scheme = contentUri.getScheme();

            if (scheme.equals("content"))
                loadImage(contentUri, request,true);

        }

        return true;
    }
  
}

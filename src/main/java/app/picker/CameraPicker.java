/*
 * Turns a camera capture into JPEG bytes for a form request. start creates a fixed output file and
 * launches the camera with a FileProvider URI to it. handleResult, called later on the same
 * instance, reads that file back through readPhoto. readPhoto takes the orientation and GPS stamps
 * from the file's EXIF, and decodeAndOrient shrinks, rotates, optionally stamps and re-encodes the
 * image. writeExif then puts the location and timestamps back on the new JPEG.
 */
package app.picker;

import app.account.AppController;
import app.account.ServerUrls;
import app.exif.ExifData;
import app.format.DateFormatter;
import app.form.OptionItem;
import app.util.NumberUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.rennevan.BaseActivity;

import ui.widget.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

public class CameraPicker implements ResultHandler {

    /**
     * Set by start and read by handleResult; it is the only state linking the two calls.
     */
    private File photoFile;

    /**
     * Writes the bytes to a temporary JPEG so its EXIF can be edited on disk, then reads the
     * edited file back; any IOException returns imageData unchanged.
     */
    public static byte[] writeExif(byte[] imageData, String location, String date, String time) {

        try {

            File picfile = File.createTempFile("photo", ".jpg", null);
            FileOutputStream fos = new FileOutputStream(picfile);
            fos.write(imageData);
            fos.close();

            ExifData exif = new ExifData(picfile.getAbsolutePath());

            if(location != null){
                // location is expected as "lat,lon"; anything that does not split into exactly two
                // parts returns the original bytes with no EXIF changes.
                String [] parts = location.split(",");
                if(parts.length !=2)
                    return imageData;

                double lat = NumberUtils.parseDouble(parts[0]);
                double lon = NumberUtils.parseDouble(parts[1]);

                // EXIF stores GPS coordinates unsigned, so the sign becomes a reference letter and
                // only the magnitude is converted; for example -33.9 gives ref S and 33.9.
                String longRef = (lon >= 0) ? "E" : "W";
                String latRef = (lat >= 0) ? "N" : "S";

                exif.setAttribute("GPSLatitude", toGpsCoordinate(Math.abs(lat)));
                exif.setAttribute("GPSLatitudeRef", latRef);
                exif.setAttribute("GPSLongitude", toGpsCoordinate(Math.abs(lon)));
                exif.setAttribute("GPSLongitudeRef", longRef);

                if(date != null)
                    exif.setAttribute("GPSDateStamp", date);

                if(time != null)
                    exif.setAttribute("GPSTimeStamp", time);
            }

            if(date != null && time != null)
                exif.setAttribute("DateTime", date + " " + time);
            exif.setAttribute("Software", "Fieldbook " + ServerUrls.getVersionName());

            exif.saveAttributes();

            byte[] data = new byte[(int)picfile.length()];
            new FileInputStream(picfile).read(data);
            picfile.delete();

            return data;

        } catch (IOException e) {
        }

        return imageData;
    }

    /**
     * Draws the current date and time, and the location setting when present, in white 20-pixel
     * text centred near the bottom: date 40 pixels up, location 20 up. A bitmap with no config is
     * returned unstamped.
     */
    private static Bitmap stampText(Bitmap src){
        Bitmap dest = null;
        Bitmap.Config config = src.getConfig();
        if(config == null){
            return src;
        }
        dest = src.copy(config, true);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setTextAlign(Paint.Align.CENTER);

        int x = src.getWidth()/2;
        int y = src.getHeight();
        String dateString = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
                java.text.DateFormat.LONG).format(new Date());
        canvas.drawText(dateString, x, y - 40, paint);
        String location = AppController.getSettingsManager().getSetting("location");
        if (location != null) {
            canvas.drawText(location, x, y - 20, paint);
        }

        return dest;
    }

    private static byte[] toJpegBytes(Bitmap rotatedBitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return baos.toByteArray();
    }

    /**
     * Converts non-negative decimal degrees to EXIF rationals. For about 1.2625: degree 1, then
     * 0.2625 × 60 = 15.75 gives minute 15, then 0.75 × 60 = 45 seconds, written as
     * "1/1,15/1,450000/10000".
     */
    private static String toGpsCoordinate(double value) {

        int degree = (int)value;
        value -= degree;
        value *= 60;
        int minute = (int)value;
        value -= minute;
        value *= 60;
        int second = (int)(value * 10000); // Precision of up to 4 decimal places

        return degree + "/1," + minute + "/1," + second + "/10000";

    }

    /**
     * The name is fixed, so each capture overwrites the previous file.
     */
    private static File createPhotoFile(Context context) throws IOException {

        // Create the photo file in the app-specific external pictures directory
        File documentsDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(!documentsDir.exists())
            documentsDir.mkdir();

        return new File(documentsDir, "camera.jpg");
    }

    /**
     * Returns null when the file is missing or empty, and for any exception other than running out
     * of memory.
     */
    private static byte[] readPhoto(File imageFile) {

        if(imageFile.exists() && imageFile.length() != 0) {

            try {

                // Orientation and GPS date/time are read from the original file first because
                // re-encoding through Bitmap drops its EXIF; writeExif restores them afterwards.
                ExifData exif = new ExifData(imageFile.getAbsolutePath());
                int orientation = exif.getOrientation();
                String date = exif.getAttribute("GPSDateStamp");
                String time = exif.getAttribute("GPSTimeStamp");
                String location = AppController.getSettingsManager().getSetting("location");

                InputStream imageStream = new FileInputStream(imageFile.getAbsolutePath());
                byte[] data = decodeAndOrient(imageStream, orientation);
                imageStream.close();
                data = writeExif(data, location, date, time);
                return data;

            } catch (OutOfMemoryError e) {
                return decodeScaled(imageFile, 0);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Public and shared with the gallery picker. Returns null for a null stream, rotates unless
     * orientation is 0, and stamps text only when the camera.stamp setting is exactly "1".
     */
    public static byte[] decodeAndOrient(InputStream imageStream, int orientation) {

        if(imageStream == null)
            return null;

        boolean stamp = "1".equals(AppController.getSettingsManager().getSetting("camera.stamp"));
        Bitmap bitmap = decodeLimited(imageStream);
        if(orientation != 0)
            bitmap = rotate(bitmap, orientation);

        return toJpegBytes(stamp ? stampText(bitmap) : bitmap);
    }

    private static byte[] decodeScaled(File imageFile, int orientation) {

        if(imageFile.exists() && imageFile.length() != 0) {

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);

            int originalSize = Math.max(bounds.outWidth, bounds.outHeight);


            bounds.inJustDecodeBounds = false;
            // Integer division against an 800-pixel target: a 3000-pixel longest side gives 3,
            // while sides under 800 give 0, which does not subsample.
            bounds.inSampleSize = (int)Math.floor(originalSize / 800);

            bounds.inScaled = false;

            Bitmap borderBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);

            if (orientation != 0)
                borderBitmap = rotate(borderBitmap, orientation);

            return toJpegBytes(borderBitmap);
        }

        return null;
    }

    /**
     * Scales so the longer side is at most 1280 pixels, keeping the aspect ratio; a 4000 × 3000
     * photo gives ratio 3.125 and becomes 1280 × 960, while smaller images keep their size.
     */
    private static Bitmap decodeLimited(InputStream imageStream) {

        Bitmap originalBitmap = BitmapFactory.decodeStream(imageStream);

        float ratioBitmap = 1;
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();

        int originalSize = Math.max(originalWidth, originalHeight);

        int imageSize = 1280;

        if (originalSize > imageSize) {
            ratioBitmap = (float) originalSize / imageSize;
        }

        int rectWidth = (int) (originalWidth / ratioBitmap);
        int rectHeight = (int) (originalHeight / ratioBitmap);

        return Bitmap.createScaledBitmap(originalBitmap, rectWidth, rectHeight, true);
    }

    private static Bitmap rotate(Bitmap original, int orientation){

        if(orientation == 0)
            return original;

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    @Override
    public void start(BaseActivity context){

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Cleared first so a failed creation cannot leave handleResult reading a stale file.
        photoFile = null;
        try {
            photoFile = createPhotoFile(context);
        } catch (IOException e) {
            DialogHelper.showError(context,"Cannot create photo file: " + e.getMessage(), null);
            return;
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", photoFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        context.startCameraForResult(captureIntent);
    }

    @Override
    public boolean handleResult(int requestCode, Intent data, OptionItem request){

        // Only request code 101 is claimed. True is returned even when the photo cannot be read
        // and no action is sent.
        if (requestCode != 101) {
            return false;
        }

        if(photoFile == null)
            return false;

        request.mimeType = "image/jpeg";
        request.value = "Photo";
        request.value += " " + DateFormatter.formatNow();

        request.imageData = readPhoto(photoFile);

        if(request.imageData != null)
            AppController.getInstance().handleAction(request);

        return true;
    }
}

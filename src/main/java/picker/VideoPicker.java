/*
 * Runs in one of two passes. If a permission is missing, it stores a rerun of itself in
 * ExternalPicker.pendingStart and asks for the permissions. Once all are granted, it creates an
 * empty MediaStore video entry, stores a share chooser for that entry, and starts the recorder
 * writing into it.
 */
package picker;

import app.picker.ExternalPicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Records a video of at most secondsPerShot seconds with the camera app into a new media entry
 * named by the title, then offers it to share. The permissions are asked for first (code 102).
 */
public abstract class VideoPicker {

    public static void start(final Activity activity, final String title, final int secondsPerShot) {

        // Below API 29 a new media entry needs the storage permission too.
        String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The lambda captures the same arguments, so the rerun after the grant repeats
                // this exact call.
                ExternalPicker.pendingStart = () -> start(activity, title, secondsPerShot);
                // All permissions are requested together even when only one is missing. 102 is
                // also the request code of the capture below.
                ActivityCompat.requestPermissions(activity, permissions, 102);
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The entry exists before recording starts; the camera app fills it through EXTRA_OUTPUT.
        Uri video = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, video);
        // EXTRA_DURATION_LIMIT is read in seconds, so secondsPerShot is passed unchanged.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, secondsPerShot);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        share.putExtra(Intent.EXTRA_STREAM, video);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        // The read grant goes with the share intent so the receiving app can open the new video.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser is stored before the recorder starts, not started; it carries the same URI
        // as the capture.
        ExternalPicker.pendingResult = Intent.createChooser(share, title);
        activity.startActivityForResult(capture, 102);
    }
}

/*
 * Shows a zoomable image fetched from a URL and turns taps on it into app commands. setImageUrl
 * treats a URL that does not start with "http" as an id and builds an authenticated URL from it.
 * It then shows a cached file if one exists, or else downloads the file on a new thread and hands
 * the result back to the UI thread through setImagePath. The loaded flag is cleared whenever a
 * load starts and set in onImageLoaded, and onDraw covers the view with a "Loading..." overlay
 * while it is false. Taps do nothing until initGestures installs the detector, which maps each tap
 * to source-image coordinates and runs the configured command through AppController.
 */
package annotate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import annotation.Annotation;
import app.account.AppController;
import app.form.FormField;
import app.form.FormListener;
import app.storage.FileCache;
import rennevan.download.HttpDownloader;
import rennevan.ui.mainview.MainToolbar;
import ui.widget.UiUtils;

import java.io.File;

public class AnnotatableImageView extends SubsamplingScaleImageView {

    /**
     * Absolute path of the file last handed to setImage; setImageUrl compares a cached file
     * against it to skip reloading the same image.
     */
    protected String imagePath;
    protected MainToolbar toolbar;

    private Paint paint;
    private GestureDetector gestureDetector;

    /**
     * False from the start of a download or of setImagePath until onImageLoaded runs; onDraw
     * paints the loading overlay while it is false.
     */
    boolean loaded;

    public AnnotatableImageView(Context context, MainToolbar toolbar) {
        super(context);
        super.setBackgroundColor(Color.DKGRAY);
        this.toolbar = toolbar;
        // Caps zoom at whatever UiUtils.dpToPx returns for 4.
        setMaxScale(UiUtils.dpToPx(4));
        this.paint = new Paint();
    }

    private void loadInBackground(final String url) {
        // Captured on the calling thread before the worker starts, so the download reports to the
        // state that was current when the load was requested.
        final FormListener listener = AppController.getInstance().getState();
        // The cast requires the view's context to be an Activity and throws ClassCastException
        // here otherwise.
        final Activity activity = ((Activity)getContext());
        Runnable runner = new Runnable() {
            public void run() {
                final HttpDownloader d = new HttpDownloader();
                d.listener = listener;
                // Runs on the worker thread; a null result posts nothing, so loaded stays false
                // and the overlay remains.
                final File downloaded = d.download(url, null, null, null);
                if (downloaded != null) {
                    // setImagePath changes the view, so it is posted back to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AnnotatableImageView.this.setImagePath(downloaded);
                        }
                    });
                }
            }
        };
        Thread th = new Thread(runner);
        th.start();
        loaded = false;
    }

    private static void drawCenteredText(Canvas canvas, Paint paint, String text) {
        Rect r = new Rect();
        // Measures the text so it can be centred; for example, on an 800x600 canvas with 200x40
        // text, drawText receives (300, 280), and the y value is used as the baseline.
        paint.getTextBounds(text, 0, text.length(), r);
        canvas.drawText(text, canvas.getWidth()/2-r.width()/2, canvas.getHeight()/2 - r.height()/2, paint);
    }

    private void setImagePath(File path) {
        // Clearing the flag and invalidating brings the overlay back until the new image reports
        // it has loaded.
        loaded = false;
        super.invalidate();
        imagePath = path.getAbsolutePath();
        setImage(ImageSource.uri(imagePath));
    }

    /**
     * Each call replaces both the detector and the touch listener.
     */
    public void initGestures(final String onClick) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            /** Runs the click command with the tapped image coordinates */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Converts view pixels to image pixels for the current zoom and pan; the casts
                // below truncate any fractions.
                PointF coords = viewToSourceCoord(e.getX(), e.getY());
                FormField f = new FormField();
                f.value = formatCoords((int)coords.x, (int)coords.y);
                f.onClick = onClick; // a command
                AppController ctl = AppController.getInstance();
                ctl.runCommand(f);
                return true;
            }
        });
        this.setOnTouchListener(new View.OnTouchListener() {
            /** Intercepts touch events and gives them to the gesture detector */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector does not consume the event, returning false lets the image
                // view's own touch handling still receive it.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
    }

    protected String formatCoords(int x, int y) {
        // Each axis is taken relative to the source image size, so the value does not depend on
        // zoom; a tap at source (500, 250) on a 1000x1000 image sends percentOf(500,1000) and
        // percentOf(250,1000) joined by a comma.
        return Annotation.percentOf(x, super.getSWidth()) + "," + Annotation.percentOf(y, super.getSHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The overlay is drawn after the superclass so that it covers any image already painted.
        super.onDraw(canvas);
        if (!loaded) {
            paint.setStyle(Style.FILL);
            paint.setColor(super.getDrawingCacheBackgroundColor());
            canvas.drawRect(0,0,super.getWidth(),super.getHeight(),paint);
            paint.setColor(0xff888888);
            paint.setTextSize(40);
            drawCenteredText(canvas, paint, "Loading...");
        }
    }

    @Override
    public void onImageLoaded() {
        loaded = true;
    }

    public void setImageUrl(String url) {
        // A value such as "id:42" becomes "42" before buildAuthUrl; a value starting with "https"
        // also passes the check and is used as is.
        if (!url.startsWith("http")) {
            if (url.startsWith("id:")) {
                url = url.substring(3);
            }
            url = AppController.getSettingsManager().buildAuthUrl(url);
        }
        File local = FileCache.findCachedFile(url);
        if (local != null) {
            // If the cached file is already the one shown, the view only redraws and calls
            // onReady, without reloading.
            if (local.getAbsolutePath().equals(this.imagePath)) {
                super.invalidate(); onReady();
                return;
            }
            // load async...
            super.invalidate();
            setImagePath(local);
            return;
        }
        // Not cached, so the image is downloaded in the background and the invalidate shows the
        // overlay in the meantime.
        loadInBackground(url);
        super.invalidate();
    }

}

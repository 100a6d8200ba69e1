/*
 * Hosts a SurfaceView for a camera preview and starts the camera only once a camera has been
 * attached and the surface exists. start, surfaceCreated and onLayout each try startCamera, so the
 * camera starts on whichever of them comes last. The preview size goes to an optional overlay,
 * with width and height swapped for portrait. onLayout sizes the surface to the preview's aspect
 * ratio.
 */
package rennevan.ui.face;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

    private Context context;
    private SurfaceView surfaceView;
    /**
     * Set by start and cleared once the camera has started, so later layout passes do not start it
     * again.
     */
    private boolean cameraAttached;
    /**
     * Follows the surface's lifetime, because the camera can only start on an existing surface.
     */
    private boolean surfaceReady;

    private CameraSource camera;
    private GraphicOverlay overlay;


    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        cameraAttached = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    private boolean isPortrait() {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void startCamera() throws IOException {
        if (cameraAttached && surfaceReady)
        {
        	camera.start(surfaceView.getHolder());

            if (overlay != null)
            {
                // In portrait the overlay gets the shorter side as its width: a 640x480 preview
                // becomes 480 wide and 640 tall.
                Size size = camera.getPreviewSize();
                int minSize = Math.min(size.getWidth(), size.getHeight());
                int maxSize = Math.max(size.getWidth(), size.getHeight());

                if (isPortrait())
                    overlay.setCameraInfo(minSize, maxSize, camera.getCameraFacing());
                else
                    overlay.setCameraInfo(maxSize, minSize, camera.getCameraFacing());

                // Old graphics are cleared, since they were placed for the previous preview.
                overlay.clear();
            }
        	
			cameraAttached = false;
        }
    }

    public void start(CameraSource camera) throws IOException {
        // Passing null stops the camera in use before the field is set to null.
        if (camera == null)
            stop();

        this.camera = camera;

        if (this.camera != null)
        {
            cameraAttached = true;
        	startCamera();
        }
    }


    public void start(CameraSource camera, GraphicOverlay overlay) throws IOException {
        // The overlay is stored first so that startCamera can configure it.
        this.overlay = overlay;
        start(camera);
    }


    public void stop() { if (camera != null) camera.stop(); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // 320x240 is used while no camera or preview size is known.
        int width = 320;
        int height = 240;

        if (camera != null) {
            Size size = camera.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when in portrait, since it will be rotated 90 degrees
        if (isPortrait()) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Computes height and width for potentially doing fit width.
        int childWidth = layoutWidth;
        // Fit width: on a 1080x1920 portrait layout with a rotated 480x640 preview, the height is
        // 1080/480*640 = 1440, which fits.
        int childHeight = (int)(((float) layoutWidth / (float) width) * height);

        // If height is too tall using fit width, does fit height instead.
        if (childHeight > layoutHeight) {
            childHeight = layoutHeight;
            // Fit height: on a 1920x1080 landscape layout with a 640x480 preview, fit width would
            // need 1440 rows, so the height becomes 1080 and the width 1080/480*640 = 1440.
            childWidth = (int)(((float) layoutHeight / (float) height) * width);
        }

        for (int i = 0; i < getChildCount(); ++i) {
            // Every child is laid out from the top-left corner at the computed size.
            getChildAt(i).layout(0, 0, childWidth, childHeight);
        }

        try {
            // Layout can be the last of the conditions to be met, so starting is retried here; an
            // IOException from that attempt is dropped.
            startCamera();
        } catch (IOException e) {
        }
    }


    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Marks the surface ready and tries to start, in case the camera was attached before
            // the surface existed.
            surfaceReady = true;
            try {
                startCamera();
            } catch (IOException e) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }
    
}

/*
 * Draws graphics over a camera preview, mapping preview coordinates to view coordinates.
 * setCameraInfo records the preview size and camera facing. Each onDraw recomputes the scale
 * factors from the canvas size and draws every graphic, which places itself through scaleX/Y and
 * translateX/Y. One lock guards the set and the camera info, and every change posts an invalidate,
 * so changes can be made from any thread.
 */
package rennevan.ui.face;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private int previewWidth;
    /**
     * Stays 1.0 until a nonzero preview size has been set.
     */
    private float widthScaleFactor = 1.0f;

    private int previewHeight;
    private float heightScaleFactor = 1.0f;

    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    
    /**
     * A set, so adding a graphic already present keeps one entry and getCount counts distinct
     * graphics; the drawing order is not defined.
     */
    private Set graphics = new HashSet();

    public static abstract class Graphic 
    {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) { this.overlay = overlay; }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return (horizontal * overlay.widthScaleFactor);
        }

        public float scaleY(float vertical) {
            return (vertical * overlay.heightScaleFactor);
        }

        public float translateX(float x) {
            // Front-camera images are mirrored: in a 1080-wide view at scale 1, x = 100 maps to
            // 980.
            if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return (overlay.getWidth() - scaleX(x));
            else
                return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void invalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear()
    {
        synchronized (lock)
        {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic)
    {
        synchronized (lock)
        {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic)
    {
        synchronized (lock)
        {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public int getCount() {
        synchronized (lock)
        {
            return graphics.size();
        }
    }
    

    public void setCameraInfo(int w, int h, int facing) 
    {
        synchronized (lock) 
        {
            this.previewWidth = w;
            this.previewHeight = h;
            this.facing = facing;
        }
        postInvalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        synchronized (lock) 
        {
            if (previewWidth != 0 && previewHeight != 0)
            {
                // Example: a 1080x1440 canvas over a 480x640 preview gives a factor of 2.25 in
                // both directions.
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }

            // Drawing happens inside the lock, so the set cannot change during the iteration.
            for (Iterator iterator = graphics.iterator(); iterator.hasNext();)
            {
                GraphicOverlay.Graphic graphic = (GraphicOverlay.Graphic) iterator.next();
                graphic.draw(canvas);
            }
        }
    }
}

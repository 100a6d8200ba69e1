/*
 * Draws one tracked face on a GraphicOverlay as a dot at its centre and a box around it, in a
 * colour picked per instance. setFace stores the latest detection and requests a redraw, and draw
 * maps face coordinates through the overlay's scaling and mirroring.
 */
package rennevan.ui.face;

import com.google.android.gms.vision.face.Face;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Graphic instance for rendering the face position within an associated graphic overlay view.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float FACE_POSITION_RADIUS = 10.0f;
    /**
     * Shared by all instances and advanced before use: the first graphic gets CYAN, the sixth
     * YELLOW, and the seventh wraps to BLUE.
     */
    private static int colorIndex = 0;
    private static final int [] colors = new int [] {
    		Color.BLUE,
    		Color.CYAN,
    		Color.GREEN,
    		Color.MAGENTA,
    		Color.RED,
    		Color.WHITE,
    		Color.YELLOW		
    };
    
    private Paint circlePaint;
	private Paint textPaint;
	private Paint boxPaint;
    
    /**
     * Volatile so draw sees the face last passed to setFace; draw copies it to a local so one
     * detection is used throughout.
     */
    private volatile Face face;
    private int faceId;


    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        
        colorIndex++;
        int color = colors[colorIndex %= colors.length];
        
        circlePaint = new Paint();
        circlePaint.setColor(color);
        
        textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(40.0f);
        
        boxPaint = new Paint();
        boxPaint.setColor(color);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5);
    }


    public void setFace(Face face) {
        this.face = face;
        invalidate();
    }


     
    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null) {
            return;
        }

        // Draws a circle at the centre of the detected face and a box around it.
        float x = translateX(face.getPosition().x + face.getWidth() / 2.0f);
        float y = translateY(face.getPosition().y + face.getHeight() / 2.0f);
        canvas.drawCircle(x, y, FACE_POSITION_RADIUS, circlePaint);
		
		float halfWidth = scaleX(face.getWidth()/2.0f);
		float halfHeight = scaleY(face.getHeight()/2.0f);
		canvas.drawRect(x-halfWidth, y-halfHeight, x+halfWidth, y+halfHeight, boxPaint);
		
    }
        
}

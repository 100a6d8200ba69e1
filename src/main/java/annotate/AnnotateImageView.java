/*
 * Shows a bitmap that can be panned and pinch-zoomed, draws an AnnotationLayer and an
 * AnnotateToolbar over it, and can export the bitmap with the annotations drawn into it. The field
 * matrix holds the fit-to-view scale times the user zoom, plus the translation. onMeasure resets
 * it to a centered fit, and the touch handlers then change it. Annotation coordinates are kept in
 * fitted-view units measured from the image's top-left corner, so onDraw, onTouchEvent and
 * exportAnnotated each convert with the same translation and scale. touchMode is a small state
 * machine that decides whether a touch goes to the toolbar, draws a shape, moves a selected shape,
 * pans or zooms.
 */
package annotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.form.OptionItem;

import java.io.ByteArrayOutputStream;

public class AnnotateImageView extends AppCompatImageView
{
	Context context;
	AnnotationLayer annotations;
	AnnotateToolbar toolbar;
	Bitmap bitmap;
	/**
	 * Scratch copy of matrix, refreshed by getValues before the translation is read; dragImage
	 * reads it without refreshing and relies on onTouchEvent having just done so.
	 */
	float[] matrixValues;
	Matrix matrix = new Matrix();
	
	/**
	 * fitScale maps bitmap pixels to view pixels and is set by onMeasure; scale is the user zoom
	 * on top of that, 1 at fit; scaledWidth and scaledHeight are the fitted image size in view
	 * pixels at scale 1.
	 */
	float fitScale, scale = 1f, scaledWidth, scaledHeight;
	/**
	 * Half of the unused viewport space on each axis at fit, used to center the image.
	 */
	float marginX, marginY;
	float viewportWidth, viewportHeight;
	/**
	 * Equals the zoomed image size minus the viewport size, so translation is kept within
	 * -maxOffset and 0; e.g. viewport width 1000, fitted width 800 (marginX 100), scale 2 gives
	 * 2000-1000-400 = 600.
	 */
	float maxOffsetX, maxOffsetY;
	// -1 toolbar pressed, 0 idle, 1 drag, 2 pinch zoom, 3 drawing a shape, 5 shape selected
	int touchMode = 0;
	PointF pinchCenter = new PointF();
	float pinchStartDistance = 1f;
	PointF dragStart = new PointF();
	PointF tapStart = new PointF();
	/**
	 * Bounds for scale: from fit (1x) up to ten times fit.
	 */
	float minScale = 1f;
	float maxScale = 10f;
	float bitmapWidth, bitmapHeight;
	/**
	 * Set only by rotateImage; hasChanges also counts annotations.
	 */
	boolean modified;
	
	/**
	 * Both hold annotation coordinates; lastPoint moves with each drag step so moveBy gets a step
	 * delta, and the distance from downPoint decides tap versus move on release.
	 */
	Point downPoint = new Point();
	Point lastPoint = new Point();
	
	public AnnotateImageView(Context context)
	{
		super(context);
		
		super.setBackgroundColor(Color.DKGRAY);
		
		// The toolbar is built on the same layer so its buttons can change the tool, color and
		// selection.
		annotations = new AnnotationLayer(this);
		toolbar = new AnnotateToolbar(annotations, this);
		
		this.context = context;
		
		matrixValues = new float[9];
		
		// Placeholder transform; onMeasure replaces it with setScale before the first draw.
		matrix.setTranslate(1f, 1f);
		setImageMatrix(matrix);
		// MATRIX scale type makes ImageView draw the bitmap through the image matrix, which every
		// pan and zoom step relies on.
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	/**
	 * Euclidean distance truncated to int; e.g. (0,0) to (3,4) gives 5.
	 */
	private int pointDistance(Point a, Point b)
	{
		int dx = b.x - a.x;
		int dy = b.y - a.y;
		return (int)Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Averages pointers 0 and 1 in view pixels; the event must carry at least two pointers.
	 */
	private void midpoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);    
		float y = event.getY(0) + event.getY(1);   
		point.set(x / 2, y / 2);    
	}
	
	/**
	 * Moves the image by the finger movement since dragStart, clamping so the translation stays
	 * between -maxOffset and 0 on each axis. On an axis where the zoomed image is narrower than
	 * the viewport, movement is zeroed and only the other axis is clamped. Example: y = -100 and a
	 * move of +150 would give +50, so yDistance becomes 100 and the image stops at 0.
	 */
	private void dragImage(MotionEvent event)
	{
		  float xDistance, yDistance;
		  float x = matrixValues[Matrix.MTRANS_X];
		  float y = matrixValues[Matrix.MTRANS_Y];
		  PointF point = new PointF(event.getX(), event.getY());
		  xDistance = point.x - dragStart.x;
		  yDistance = point.y - dragStart.y;
		  int scaledImageWidth = Math.round(scaledWidth * scale);
		  int scaledImageHeight = Math.round(scaledHeight * scale);
		  
		  if (scaledImageWidth < viewportWidth)
		  {
			  xDistance = 0;
			  if (y + yDistance > 0)
				  yDistance = -y;
			  else if (y + yDistance < -maxOffsetY)
				  yDistance = -(y + maxOffsetY);
		  } else if (scaledImageHeight < viewportHeight)
		  {
			  yDistance = 0;
			  if (x + xDistance > 0)
				  xDistance = -x;
			  else if (x + xDistance < -maxOffsetX)
				  xDistance = -(x + maxOffsetX);
		  }  else
		  {
		    if (x + xDistance > 0)
			  xDistance = -x;
		    else if (x + xDistance < -maxOffsetX)
			  xDistance = -(x + maxOffsetX);
		     if (y + yDistance > 0)
			    yDistance = -y;
		     else if (y + yDistance < -maxOffsetY)
			    yDistance = -(y + maxOffsetY);
		  }
		  // postTranslate applies after the existing scale, so the distances are in view pixels.
		  matrix.postTranslate(xDistance, yDistance);
		  // Resetting the start point makes the next move event measure its own step instead of
		  // the total since the gesture began.
		  dragStart.set(point.x, point.y);
	}
	
	/**
	 * Caps each call to a 2% change, so a move event with ratio 1.5 zooms by only 1.02. If that
	 * would pass minScale or maxScale, scale is pinned and the factor recomputed to land exactly
	 * there (e.g. 9.9 * 1.02 gives 10, factor 10/9.9). maxOffset is then updated for the new
	 * scale. While the image still fits the viewport on one axis, zoom is centered on the
	 * viewport; otherwise it is centered on the pinch point. After zooming out, the translation is
	 * pulled back inside the offset bounds.
	 */
	private boolean zoomImage(float scaleFactor)
	{
		scaleFactor = (float)Math.min(Math.max(0.98f, scaleFactor), 1.02);
		float origScale = scale;
		scale *= scaleFactor;
		if (scale > maxScale)
		{
			scale = maxScale;
			scaleFactor = maxScale / origScale;
		}
		else if (scale < minScale)
		{
			scale = minScale;
			scaleFactor = minScale / origScale;
		}
		maxOffsetX = viewportWidth * scale - viewportWidth - (marginX * 2 * scale);
		maxOffsetY = viewportHeight * scale - viewportHeight - (marginY * 2 * scale);
		if (scaledWidth * scale <= viewportWidth ||
		      scaledHeight * scale <= viewportHeight)
		{
			matrix.postScale(scaleFactor, scaleFactor, viewportWidth / 2, viewportHeight / 2);
			if (scaleFactor < 1)
			{
				matrix.getValues(matrixValues);
				float x = matrixValues[Matrix.MTRANS_X];
				float y = matrixValues[Matrix.MTRANS_Y];
				if (scaleFactor < 1) 
				{
					// When the width still fits, only the vertical position is clamped; otherwise
					// only the horizontal one is.
					if (Math.round(scaledWidth * scale) < viewportWidth)
					{
						if (y < -maxOffsetY)
							matrix.postTranslate(0, -(y + maxOffsetY));
						else if (y > 0)
							matrix.postTranslate(0, -y);
					} else
					{
						if (x < -maxOffsetX)
							matrix.postTranslate(-(x + maxOffsetX), 0);
						else if (x > 0)
							matrix.postTranslate(-x, 0);
					}
				}
			}
		} else
		{
			// Zooms around the pinch midpoint recorded when the gesture started, not the current
			// fingers.
			matrix.postScale(scaleFactor, scaleFactor, pinchCenter.x, pinchCenter.y);
		 	matrix.getValues(matrixValues);
		    float x = matrixValues[Matrix.MTRANS_X];
		    float y = matrixValues[Matrix.MTRANS_Y];
		 	if (scaleFactor < 1)
		 	{
		 		if (x < -maxOffsetX)
		 		  matrix.postTranslate(-(x + maxOffsetX), 0);
		 		else if (x > 0)
		 		  matrix.postTranslate(-x, 0);
		 		if (y < -maxOffsetY)
		 		  matrix.postTranslate(0, -(y + maxOffsetY));
		 		else if (y > 0)
		 		  matrix.postTranslate(0, -y);
		 	}
		}
		return true;
	}
	
	/**
	 * Distance between pointers 0 and 1 in view pixels.
	 */
	private float pinchDistance(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);    
		float y = event.getY(0) - event.getY(1);   
		return (float)Math.sqrt(x * x + y * y);    
	}
	
	/**
	 * True once any annotation exists or the image was rotated.
	 */
	public boolean hasChanges()
	{
		return annotations.getCount() > 0 || modified;
	}
	
	/**
	 * Builds a rotated, filtered copy of the whole bitmap. Setting it through the overridden
	 * setImageBitmap updates bitmapWidth and bitmapHeight, which swap for 90 degrees, and
	 * requestLayout makes onMeasure refit the view to the new shape. The local matrix only holds
	 * the rotation and does not touch the view's matrix field.
	 */
	public void rotateImage(int degrees)
	{
		 Matrix matrix = new Matrix();
	     matrix.postRotate(degrees);
		 Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		 setImageBitmap(bitmapRotated);
		 requestLayout();
		 invalidate();
		 this.modified = true;
	}
	
	/**
	 * Renders at the bitmap's full resolution: the bitmap is copied onto a new ARGB canvas, then
	 * the canvas is scaled by 1/fitScale so fitted-view annotation coordinates map to bitmap
	 * pixels (fitScale 0.25 scales by 4). The selection is cleared first so its highlight is not
	 * drawn into the export. PNG photos stay PNG; any other type is written as JPEG at quality 90
	 * and its mimeType updated to match.
	 */
	public void exportAnnotated(OptionItem photo)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap mutable = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mutable);
		Paint paint = new Paint();
		c.drawBitmap(bitmap, 0, 0, paint);
		float os = 1f / fitScale;
		c.scale(os, os);
		annotations.clearSelection();
		annotations.draw(c);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
		if ("image/png".equals(photo.mimeType))
			mutable.compress(Bitmap.CompressFormat.PNG, 0, bos);
		else
		{
			mutable.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			photo.mimeType = "image/jpeg";
		}
		photo.imageData = bos.toByteArray();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas); // draw the bitmap
		canvas.save();
		// Uses the same translation and user scale as onTouchEvent, but not fitScale, so
		// annotations land on the image in the coordinate space they were created in.
		matrix.getValues(matrixValues);
		float tx = matrixValues[Matrix.MTRANS_X];
		float ty = matrixValues[Matrix.MTRANS_Y];
		canvas.translate(tx, ty);
		canvas.scale(scale, scale);
		annotations.draw(canvas);
		// Restoring before the toolbar keeps the buttons in fixed view pixels, unaffected by pan
		// and zoom.
		canvas.restore();
		toolbar.draw(canvas);
	}
	
	// how large can do we display the image?
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewportWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewportHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		
		// scale image to fit acfter first measure
		float scaleX = viewportWidth / bitmapWidth;
		float scaleY = viewportHeight / bitmapHeight;
		float scale = Math.min(scaleX, scaleY);
		// setScale discards any earlier pan and zoom, so every measure pass returns to the
		// centered fit.
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		// Calculate 2 margins (symmetrical) to center the image
		this.scale = 1f;
		fitScale = scale;
		float marginTop = this.viewportHeight - scale * bitmapHeight;
		float marginLeft = this.viewportWidth - scale * bitmapWidth;
		float yDistance = marginTop / 2;
		float xDistance = marginLeft / 2;
		marginX = xDistance;
		marginY = yDistance;
		matrix.postTranslate(xDistance, yDistance);
		this.scaledWidth = this.viewportWidth - xDistance * 2;
		this.scaledHeight = this.viewportHeight - yDistance * 2;
		// At scale 1 these come out as the fitted size minus the viewport size, zero or negative
		// on the axis with margins.
		maxOffsetX = this.viewportWidth * this.scale - this.viewportWidth - (xDistance * 2 * this.scale);
		maxOffsetY = this.viewportHeight * this.scale - this.viewportHeight - (yDistance * 2 * this.scale);
		setImageMatrix(matrix);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		matrix.getValues(matrixValues);
		// Converts view coordinates to annotation coordinates; e.g. translation 100, scale 2 and
		// touch x 500 give 200.
		int x = (int)((event.getX() - matrixValues[Matrix.MTRANS_X]) / scale);
		int y = (int)((event.getY() - matrixValues[Matrix.MTRANS_Y]) / scale);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action)
		{
		  case MotionEvent.ACTION_DOWN:
			  tapStart.set(event.getX(), event.getY());
			  // Toolbar buttons are checked first in view pixels; mode -1 keeps the rest of the
			  // gesture from drawing or panning.
			  if (toolbar.handleTouch((int)event.getX(), (int)event.getY()))
			  {
				  // Button pressed and handled
				  touchMode = -1;
			  } else
			  {
				  // Any touch outside the buttons closes the color and width pickers.
				  toolbar.resetMode();
				  if (touchMode == 0)
				  {
					  // A shape is started only from idle; when startShape declines, the gesture
					  // stays idle.
					  if (annotations.startShape(x, y, toolbar.getColor(), toolbar.getWidth()))
					  {
						  touchMode = 3;
					  } else
						  touchMode = 0;
				  } else if (touchMode == 5)
				  {
					  // one time tap releases selection
					  Annotation selected = annotations.getSelected();
					  // A touch inside the selected shape starts a move; touching elsewhere drops
					  // the selection instead.
					  if (selected != null && selected.containsPoint(x, y))
					  {
						  downPoint = new Point(x, y);
						  lastPoint = new Point(x, y);
					  }
					  else
					  {
						  annotations.clearSelection();
						  touchMode = 0;
					  }
				  }
			  }
			  break;
		  case MotionEvent.ACTION_POINTER_DOWN:
			  pinchStartDistance = pinchDistance(event);
			  // The second finger starts a pinch only when it lands more than 10 pixels from the
			  // first.
			  if (pinchStartDistance > 10f)
			  {
				  midpoint(pinchCenter, event);
				  touchMode = 2;
			  }
			  break;
		  case MotionEvent.ACTION_MOVE:
			  if (touchMode == 3)
			  {
				  annotations.dragPending(x, y);
			  } else if (touchMode == 5)
			  {
				  // Selected item being moved
				  Annotation selected = annotations.getSelected();
				  if (selected != null)
				  {
					  // Moves by the step since the last event, in annotation units, then advances
					  // lastPoint.
					  selected.moveBy(x - lastPoint.x, y - lastPoint.y);
					  lastPoint.x = x;
					  lastPoint.y = y;
				  }
			  }
			  else if (touchMode == 1 || touchMode == 2)
			  {
				  // pinchStartDistance is not updated during the gesture, so the ratio is measured
				  // from the start of the pinch. Outside 0.8 to 1.2 it zooms; inside that band it
				  // pans.
				  float currentDistance = pinchDistance(event);
				  if (currentDistance > 10f) 
				  {
					  float event_scale =  currentDistance / pinchStartDistance;
					  if (event_scale > 1.2 || event_scale < 0.8) {
						  if (touchMode == 1)
						  {
						      midpoint(pinchCenter, event);
							  touchMode = 2;
						  }
						  zoomImage(event_scale);
					  } else
					  {
						  if (touchMode == 2)
						  {
							  // Switching from pinch to pan resets the drag origin to the current
							  // finger so the image does not jump.
							  dragStart.set(event.getX(), event.getY());
							  tapStart.set(dragStart);
							  touchMode = 1;
						  }
						  dragImage(event);
					  }
				  }
			  }
			  break;
		  case MotionEvent.ACTION_UP:
			  // A release within maxRelativeTapMove view pixels of the press on both axes counts
			  // as a click.
			  int deltaX = (int)Math.abs(event.getX() - tapStart.x);
			  int deltaY = (int)Math.abs(event.getY() - tapStart.y);
			  if (deltaX < maxRelativeTapMove && deltaY < maxRelativeTapMove)
			  {
				 performClick();
			  }
			  // fall through
		  case MotionEvent.ACTION_POINTER_UP:
			  if (touchMode == -1)
				  touchMode = 0;	
			  else if (touchMode == 5)
			  {
				  Annotation selected = annotations.getSelected();
				  // Item was tapped, just opens an editor, if possible and not moved
				  int distance = pointDistance(downPoint, lastPoint);
				  boolean moved = distance > 20;
				  if (selected instanceof TextAnnotation && !moved)
				  {
					  // Open editor so text or label can be changed
					  ((TextAnnotation)selected).openEditor();
				  }
				  
			  } else
			  {
				  touchMode = 0;
				  // When no pending shape was committed, the release point is tried as a
				  // selection; a hit enters mode 5 and switches off the drawing tool.
				  if (!annotations.commitPending())
				  {
					  if (annotations.selectAt(x, y))
					  {
						  downPoint = new Point(x, y);
						  lastPoint = new Point(x, y);
						  touchMode = 5;
						  annotations.tool = -1;  // no drawing tool
					  }
				  } 
				  // With no drawing tool set, the toolbar's tool buttons lose their highlight.
				  if (annotations.tool == -1)
					  toolbar.clearSelection();
			  }
			  break;
		}
		// Every event reapplies the matrix and redraws; returning true keeps the view receiving
		// the rest of the gesture.
		setImageMatrix(matrix);
		invalidate();
		return true;
	}
	
	
  /**
   * Tap tolerance in view pixels, used for performClick on release.
   */
  private final static int maxRelativeTapMove = 8;
  
  /**
   * Keeps the bitmap and its size for scaling and export
   */
  @Override
  public void setImageBitmap(Bitmap bm)
  {
	  this.bitmap = bm;
	  super.setImageBitmap(bm);
	  // rotateImage relies on these being refreshed here so onMeasure fits the rotated shape.
	  this.bitmapWidth = bm.getWidth();
	  this.bitmapHeight = bm.getHeight();
  }
}

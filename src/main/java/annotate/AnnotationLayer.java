package annotate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Holds one view's shapes, the shape being drawn and the selected shape. Shapes are drawn in list
 * order, so later shapes paint over earlier ones.
 */
public class AnnotationLayer {

    /** The annotations present */
    private ArrayList shapes;
    /** Pending and selected shape (for editing) */
    private Annotation pendingShape, selectedShape;
    /** Annotation drawing pen (pun intended) */
    private Paint paint;
    /** The host view */
    public View view;
    /** Tool in use */
    public int tool;

    public AnnotationLayer(View view) {
        this.view = view; this.shapes = new ArrayList(); this.paint = new Paint();
        // 0 is freehand, 1 rectangle, 2 oval and 3 text. -1 (set after committing a non-path
        // shape) matches none, so startShape creates nothing.
        this.tool = 0;

        // This paint is shared by every shape. PathAnnotation never sets a style and relies on it
        // staying STROKE.
        paint.setAntiAlias(true); paint.setStyle(Paint.Style.STROKE); paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Called when the shape being edited is moved to the passed coordinates */
    public void dragPending(int x, int y) {
        if (pendingShape != null) {
            pendingShape.resizeTo(x, y);
        }
    }

    /** Undoes the last action */
    public void undo() {
        // remove selected, if any
        if (selectedShape != null) {
            // With a selection, undo deletes that shape instead of the newest one.
            shapes.remove(selectedShape);
            selectedShape = null;
            return;
        }
        // remove last
        if (shapes.size() >0) {
            shapes.remove(shapes.size() - 1);
        }
    }

    /** Draws the shapes to the passed canvas */
    public void draw(Canvas canvas) {

        for (Object shape : shapes) {
            ((Annotation)shape).draw(canvas, paint);
        }

        // The shape in progress is drawn above the committed ones, and the handles are drawn last
        // of all.
        if (pendingShape != null) {
            pendingShape.draw(canvas, paint);
        }

        if (selectedShape != null) {
            selectedShape.drawHandles(canvas);
        }
    }

    /** Finalises the shape being edited */
    public boolean commitPending() {
        // A null or too-small pending shape is dropped and false is returned. Pending is cleared
        // on both paths.
        if (pendingShape != null && !pendingShape.isTooSmall()) {
            shapes.add(pendingShape);

            if (pendingShape instanceof TextAnnotation) {
                ((TextAnnotation)pendingShape).openEditor();
            }

            // Freehand keeps its tool and selects nothing, so strokes can follow one another.
            // Other shapes become selected and the tool drops to -1.
            if (pendingShape instanceof PathAnnotation) {
                selectedShape = null;
            } else {
                selectedShape = pendingShape;
                tool = -1;
            }

            pendingShape = null;
            return true;
        } else {
            pendingShape = null;
            return false;
        }
    }

    /** Gets the selected annotation */
    public Annotation getSelected() {
        return selectedShape;
    }

    /** Colors the selected annotation with the passed color */
    public void setSelectedColor(int color) {
        if (selectedShape != null) {
            selectedShape.color = color;
        }
    }

    /** Updates the stroke width of the selected annotation to the passed width */
    public void setSelectedStrokeWidth(int width) {
        if (selectedShape != null) {
            selectedShape.strokeWidth = width;
            selectedShape.remeasure();
        }
    }

    /** Attempts to select an annotation at the passed coordinates. Returns whether a shape was selected */
    public boolean selectAt(int x, int y) {
        // The first match in list order wins, so the oldest overlapping shape is picked even when
        // a newer one is drawn on top.
        for (Object shape : shapes) {
            if (((Annotation)shape).containsPoint(x,y)) {
                selectedShape = (Annotation)shape;
                return true;
            }
        }
        selectedShape = null;
        return false;
    }

    /** Gets the total amount of annotations made */
    public int getCount() {
        return shapes.size();
    }

    /** Attempts to create a new annotation at the passed coordinates, of the type defined by *tool*. Returns whether it succeeded */
    public boolean startShape(int x, int y, int color, int strokeWidth) {

        if (tool == 0) {
            pendingShape = new PathAnnotation(x,y,color,strokeWidth);
            return true;
        }

        if (tool == 1) {
            pendingShape = new RectAnnotation(x,y,color,strokeWidth);
            return true;
        }

        if (tool == 2) {
            pendingShape = new OvalAnnotation(x,y,color,strokeWidth);
            return true;
        }

        // Tapping an existing text with the text tool creates nothing and returns false.
        if (tool == 3) {
            // hit test existing texts
            for (Object shape : shapes) {
                if (shape instanceof TextAnnotation && ((TextAnnotation)shape).containsPoint(x,y)) {
                    pendingShape = null;
                    return false;
                }
            }
            pendingShape = new TextAnnotation(x,y,color,strokeWidth,this);
            return true;
        }

        return false;
    }

    /** Deselects the selected annotation */
    public void clearSelection() {
        selectedShape = null;
    }

}

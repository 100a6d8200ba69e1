/*
 * Draws the overlay buttons of the annotation screen and maps taps on them to actions on the
 * AnnotationLayer or the image view. In mode 0 it shows the toggle, a row of four drawing-tool
 * buttons, and either delete (while a shape is selected) or rotate in the bottom-left corner.
 * Tapping the toggle switches to mode 2, which shows the color and width pickers instead. A picked
 * color or width is stored in the app settings, applied to the selected shape, and reloaded by the
 * constructor. Hit tests use the bounds of each HandleDrawer button.
 */
package annotate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.account.AppController;
import ui.widget.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Buttons drawn over the annotated image: drawing tools, rotate or delete,
 * and a toggle that shows the color and width pickers.
 */
public class AnnotateToolbar
{
	// Showed on the screen when the
	// menu is collapsed, tapping opens
	private HandleDrawer toggleButton = new HandleDrawer(0);
	/**
	 * Current pen color as an ARGB int and stroke width in pixels, both shown on the toggle
	 * button.
	 */
	private int color;
	private int width;
	
	// After tapping the toggleButton, we display the others
	private int mode = 0;
	private AnnotationLayer editor;  // holds a reference to the currently selected shape
	private AnnotateImageView imageView;
    private Paint paint;
    
    // Color picker buttons
    private ArrayList colorButtons = new ArrayList();
    
    // Pen width buttons
    private ArrayList widthButtons = new ArrayList();
    
    private HandleDrawer deleteButton = new HandleDrawer(0);
    
    private HandleDrawer rotateButton = new HandleDrawer(0);
    
    private HandleDrawer freeButton = new HandleDrawer(0);
    private HandleDrawer rectButton = new HandleDrawer(0);
    private HandleDrawer circleButton = new HandleDrawer(0);
    private HandleDrawer textButton = new HandleDrawer(0);
    
    /**
     * Static, so every toolbar shares the values set by the latest constructor; itemSpacing is the
     * distance between the centers of neighboring buttons.
     */
    private static int itemSpacing;
    private static int padding;
    private static int gap;
    
    public AnnotateToolbar(AnnotationLayer editor, 
      AnnotateImageView imageView)
	{
      this.editor = editor;
      this.imageView = imageView;
      // Sets the radius on HandleDrawer itself, so it applies to every handle drawn afterwards,
      // not only this toolbar.
      HandleDrawer.handleRadius = UiUtils.dpToPx(30);
      gap = UiUtils.dpToPx(15);
      padding = UiUtils.dpToPx(10);
      // A diameter plus a gap; e.g. a 30dp radius and 15dp gap give 75dp between centers.
      itemSpacing = (HandleDrawer.handleRadius * 2) + gap;
    	
        paint = new Paint();
        paint.setAntiAlias(true);
        
    	// One button per color
    	int[] colors = { 
    	  0xFF0C0C0C, // black
		  0xFFF8F8F8, // white
		  0xFF1977FF, // blue 
		  0xFF00E800, // green
		  0xFFFFF700, // yellow
		  0xFFFF8017, // orange
		  0xFFFF0000  // red
		};
    	// Each color button keeps its ARGB value in handleId, which handleTouch reads back as the
    	// new color.
    	for (int i = 0; i < colors.length; i++)
    	{
    		int color = colors[i];
    		colorButtons.add(new HandleDrawer(color));
    	}
        int[] widths = { 2, 4, 6, 8 };
        // Width buttons keep their pixel width in handleId in the same way.
        for (int i = 0; i < widths.length; i++)
    	{
    		int width = UiUtils.dpToPx(widths[i]);
    		widthButtons.add(new HandleDrawer(width));
    	}
        // Saved choices take precedence over the defaults of red and 8dp.
        color = AppController.getSettingsManager().getIntSetting("annotate.color", Color.RED);
        width = AppController.getSettingsManager().getIntSetting("annotate.width", UiUtils.dpToPx(8));
	}
	
	/**
	 * Shares the rotate button's bottom-left spot; draw shows only one of the two.
	 */
	private void drawDeleteButton(Canvas canvas)
	{
    	int x = padding + HandleDrawer.handleRadius;
    	int y = imageView.getHeight() - padding - HandleDrawer.handleRadius;
    	deleteButton.drawDeleteIcon(canvas, paint, x, y);
	}
	
	private void drawToolButtons(Canvas canvas)
	{
		// The first tool button sits three radii right of the toggle's center, leaving room for
		// the toggle; each later one is one itemSpacing further right.
		int top = padding + HandleDrawer.handleRadius;
		int left1 = padding + HandleDrawer.handleRadius; 
		int left = left1 + HandleDrawer.handleRadius * 3;
		rectButton.drawRoundHandle(canvas, paint, left, top);
		
		left += itemSpacing;
		freeButton.drawCross(canvas, paint, left, top);
		
		left += itemSpacing;
		circleButton.drawOvalHandle(canvas, paint, left, top);
		
		left += itemSpacing;
		textButton.drawChevron(canvas, paint, left, top);
	}
	  
	// direction 1 lays the buttons out in a row, otherwise in a column
	private void drawWidthButtons(Canvas canvas, int direction)
    {
 	   int left = padding + HandleDrawer.handleRadius;
 	   int top = padding + HandleDrawer.handleRadius;
		if (direction == 1)
			left += itemSpacing;
		else top += itemSpacing;
		Iterator iter = widthButtons.iterator();
		while (iter.hasNext())
		{
			HandleDrawer button = (HandleDrawer)iter.next();
			button.drawFilledDot(canvas, paint, left, top, button.handleId);
			if (direction == 1)
				left += itemSpacing;
			else top += itemSpacing;
		}
    }

	/**
	 * Called from AnnotateImageView.onDraw after the annotations are drawn
	 */
	public void draw(Canvas canvas)
	{
		int left = padding + HandleDrawer.handleRadius; 
		int top = padding + HandleDrawer.handleRadius; 
		toggleButton.drawColoredCircle(canvas, paint, left, top, this.color, this.width);
		if (mode == 2)
		{
			// In landscape the colors run in a row and the widths in a column; in portrait it is
			// the reverse, since XOR with 1 flips 0 and 1.
			int orientation = UiUtils.isLandscape() ? 1 : 0;
			// User selected colors button, draw the other buttons
			drawColorButtons(canvas, orientation);
			drawWidthButtons(canvas, orientation ^ 1);
		}else
		{
			drawToolButtons(canvas);
			// The selection decides which button occupies the shared bottom-left spot.
			if (editor.getSelected() != null)
				drawDeleteButton(canvas);
			else
				drawRotateButton(canvas);
		}
	}
	
	// orientation 0 lays the buttons out in a column, otherwise in a row
	public void drawColorButtons(Canvas canvas, int orientation)
    {
		  // Same value as the static itemSpacing, recomputed from the current radius.
		  int itemSpacing = HandleDrawer.handleRadius * 2 + gap;
		  int left = padding + HandleDrawer.handleRadius;
		  int top = padding + HandleDrawer.handleRadius;
		  int top1 = top + itemSpacing;
		  int left1 = left + itemSpacing;
		  if (orientation == 0)
			  top = top1;
		  else left = left1;
		  // Sets stroke style on the shared paint, and it stays set for whatever is drawn next.
		  paint.setStyle(Paint.Style.STROKE);
		  Iterator iter = colorButtons.iterator();
		  while (iter.hasNext())
		  {
			HandleDrawer button = (HandleDrawer)iter.next();
			button.drawDot(canvas, paint, left, top, button.handleId);
			if (orientation == 0)
				top += itemSpacing;
			else left += itemSpacing;
		 }
    }
	
	/**
	 * Drawn when no shape is selected
	 */
	public void drawRotateButton(Canvas canvas)
	{
		int x = padding + HandleDrawer.handleRadius;
		int y = imageView.getHeight() - padding - HandleDrawer.handleRadius;
		rotateButton.drawRotateIcon(canvas, paint, x, y);
	}
	
	public int getColor()
	{
		return color;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void resetMode()
	{
		mode = 0;
	}
	
	/**
	 * Determines if a menu button was pressed and
	 * performs the related action
	 * */ 
	public boolean handleTouch(int x, int y)
	{
		// Buttons are tested in order and the first hit wins. Delete is tested only while a shape
		// is selected, and because it shares a spot with rotate, delete takes that spot then and
		// rotate takes it otherwise.
		if (mode == 0)
		{
			if (toggleButton.bounds.contains(x, y))
			{
				mode = 2;  // Show the first group of menu buttons
				return true;
			} 
			else if (editor.getSelected() != null && deleteButton.bounds.contains(x, y))
			{
				editor.undo();
				return true;
			}else if (rotateButton.bounds.contains(x, y))
			{
				imageView.rotateImage(90);
				return true;
			}else if (rectButton.bounds.contains(x, y))
			{
				// Tool ids set here: 0 freehand, 1 rectangle, 2 circle, 3 text; only the chosen
				// button stays highlighted.
				editor.tool = 1;
				clearSelection();
				this.rectButton.selected = true;
				return true;
			}else if (freeButton.bounds.contains(x, y))
			{
				editor.tool = 0;
				clearSelection();
				this.freeButton.selected = true;
				return true;
			}else if (circleButton.bounds.contains(x, y))
			{
				editor.tool = 2;
				clearSelection();
				this.circleButton.selected = true;				
				return true;
			}else if (textButton.bounds.contains(x, y))
			{
				editor.tool = 3;
				clearSelection();
				this.textButton.selected = true;
				return true;
			}
		} else if (mode == 2)
		{
			// In mode 2 the tool, delete and rotate buttons are not drawn and are not hit-tested.
			if (toggleButton.bounds.contains(x, y)) 
			{
				mode = 0;
				return true;
			}
			Iterator iter = colorButtons.iterator();
			while (iter.hasNext())
			{
				HandleDrawer button = (HandleDrawer)iter.next();
				if (button.bounds.contains(x, y))
				{
					color = button.handleId;
					// The value is stored as a decimal string under the same key the constructor
					// reads.
					AppController.getSettingsManager().putSetting("annotate.color", "" + color);
					resetMode();
					// Closes the pickers and recolors the selected shape, if there is one.
					editor.setSelectedColor(color);
					return true;
				}
			}
			iter = widthButtons.iterator();
			while (iter.hasNext())
			{
				HandleDrawer button = (HandleDrawer)iter.next();
				if (button.bounds.contains(x, y))
				{
					width = button.handleId;
					AppController.getSettingsManager().putSetting("annotate.width", "" + width);
					resetMode();
					editor.setSelectedStrokeWidth(width);
					return true;
				}
			}
		}
		// False lets AnnotateImageView treat the touch as drawing, selection or panning.
		return false;
	}

	/**
	 * Removes the highlight from all four tool buttons; the layer's tool is left unchanged.
	 */
	public void clearSelection()
	{
		freeButton.selected = 
		rectButton.selected =
		circleButton.selected =
		textButton.selected = false;
	}
}

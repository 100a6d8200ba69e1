/*
 * Draws a row of up to four rounded bars for a count, or one full-width bar once the count exceeds
 * four; setColor and setCount decide what the next draw shows.
 */
package rennevan.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ui.widget.UiUtils;

public class BusyView extends View 
{
 	private RectF bounds = new RectF();
    private Paint paint = new Paint();
    private int count;
    private int padding;


    public BusyView(Context context, AttributeSet attrs)  
    { 
    	super(context, attrs);        
    }

    
    @Override
    protected void onDraw(Canvas canvas) 
    {    		    	
		padding = 0;

		int canvasWidth = getWidth() - (padding*2);
		int barHeight = UiUtils.dpToPx(5);
		// Four bars plus three quarter-bar gaps fill the width exactly: for a 190 px width each
		// bar is 40 px and each gap 10, and 4*40 + 3*10 = 190.
		int barWidth = canvasWidth * 4 / 19;
		
		int gap = barWidth / 4;
		
		if (count > 4)
		{ 
		    bounds.left = padding;  		    
			bounds.top = padding;		
	        bounds.bottom = barHeight;
	        bounds.right = canvasWidth;
		     
	        canvas.drawRoundRect(bounds, 2, 2, paint);
		}
		else 
		{
			bounds.left = padding;  
			bounds.bottom = barHeight;
			bounds.top = padding;
						
			// A count of zero or less draws nothing.
			for (int i=0; i<count; i++)
			{		
				bounds.right = bounds.left+barWidth;
				
		        canvas.drawRoundRect(bounds, 2, 2, paint);
		        
		        bounds.left += barWidth+gap;
			}
		}
		
    }
    
    
    public void setColor(int color) 
    {
    	paint.setColor(color);
    	paint.setStyle(Paint.Style.FILL);
    }


	public void setCount(int count) {
		this.count = count;
	}
	

}

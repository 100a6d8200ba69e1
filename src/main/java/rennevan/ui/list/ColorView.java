package rennevan.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

	private boolean horizontal = false;

	private ShapeDrawable[] shapes;

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shapes == null) {
			return;
		}
		// Shapes are squares with a side of the view height, spaced one height apart; horizontal
		// mode widens each to width / count, side by side. Height 20 gives x offsets 0, 40, 80.
		int w = getHeight();
		int h = w;
		if (horizontal && shapes.length > 0) {
			w = getWidth() / shapes.length;
		}
		int offset = 0;
		for (int i = 0; i < shapes.length; i++) {
			shapes[i].setBounds(offset, 0, offset + w, h);
			shapes[i].draw(canvas);
			offset = offset + w + (horizontal ? 0 : h);
		}
	}

	public void setColors(String[] colors) {
		shapes = new ShapeDrawable[colors.length];
		for (int i = 0; i < shapes.length; i++) {
			shapes[i] = new ShapeDrawable();
			// An unparseable color string falls back to black rather than aborting the whole list.
			int col = Color.BLACK;
			try {
				col = Color.parseColor(colors[i]);
			} catch (Exception ex) {
			}
			shapes[i].getPaint().setColor(col);
		}
	}

}

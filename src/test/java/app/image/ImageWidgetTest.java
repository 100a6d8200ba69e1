/*
 * Shows a two-item form in ImageWidget's two-column grid and checks each tile. The image item must
 * show its decoded bitmap over its label. The plain field must show an empty image over a visible
 * label.
 */
package app.image;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.form.FormData;
import app.form.FormField;
import ui.widget.UiUtils;

// Job 16: the grid layout (3, "grid2" two columns) shows each item's image over its label.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWidgetTest {

	@Test
	public void gridTwoShowsImageAndLabelOfEachItem() {
		Context context = RuntimeEnvironment.getApplication();
		UiUtils.init(context);
		// A solid red 40x20 PNG is passed as an inline data value, so the tile's image can be
		// checked by size and pixel colour without files or network.
		Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		FormField pump = FormField.createImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "open(1)", null);
		pump.label = "Pump";
		FormData form = new FormData();
		form.setLayout("grid2");
		form.addItem(pump);
		// This field has no image, so its tile must show only the label.
		form.addItem(FormField.createField((short) 0, "Valve", null, "open(2)", null));

		ImageWidget grid = new ImageWidget(context);
		grid.setModel(form);
		// Exact measure sizes make the grid lay out before its columns and tiles are read.
		grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals(2, grid.getNumColumns());
		assertEquals(2, grid.getAdapter().getCount());

		// getView with no view to reuse builds a fresh tile, holding an ImageView and then a
		// TextView.
		LinearLayout tile = (LinearLayout) grid.getAdapter().getView(0, null, grid);
		Bitmap shown = ((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap();
		// Width 40 shows the bitmap is kept at its own size, not rescaled.
		assertEquals(40, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(5, 5));
		assertEquals("Pump", ((TextView) tile.getChildAt(1)).getText().toString());

		tile = (LinearLayout) grid.getAdapter().getView(1, null, grid);
		// The missing image leaves the view with no drawable rather than a placeholder.
		assertNull(((ImageView) tile.getChildAt(0)).getDrawable());
		assertEquals("Valve", ((TextView) tile.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, tile.getChildAt(1).getVisibility());
	}
}

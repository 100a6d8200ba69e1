/*
 * Checks that AnnotationView's snapshot draws the plan image with both the page's item and an
 * added annotation in their colours, each at a position given as a percentage of the image. The
 * plan is a white 800x400 PNG written to a temporary file, so any coloured pixel found can only
 * come from an item marker.
 */
package annotation;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.rennevan.BaseApplication;

import app.form.FormData;
import app.form.FormField;
import app.form.OptionItem;
import ui.widget.UiUtils;

// Job 22: the floor plan's snapshot (App.takePicture with tag "plan") is the plan image with each
// item, the page's and the one added by List.newItem, drawn at its percent position.
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationViewTest {

	@Test
	public void snapshotDrawsEachItemAtItsPercentPosition() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UiUtils.init(context);
		Bitmap white = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		File plan = File.createTempFile("plan", ".png");
		try (FileOutputStream out = new FileOutputStream(plan)) {
			white.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final String path = plan.getAbsolutePath();
		// The instance initializer sets imagePath before setModel runs, so the view already knows
		// the image file when the form arrives.
		AnnotationView view = new AnnotationView(context, null) {
			{
				imagePath = path;
			}
		};
		FormData form = new FormData();
		form.setLayout("floorplan");
		// geo 25,50 on an 800x400 image lands at 200,200, where the red pixel is checked; the
		// pump's 75,50 lands at 600,200.
		form.addItem(FormField.createField((short) 1, "Valve", "", null, "geo:25,50;color:red"));
		view.setModel(form);
		view.addAnnotation(FormField.createField((short) 1, "Pump", "", null, "geo:75,50;color:blue"));

		OptionItem option = new OptionItem("rec1", "inspections");
		option.hint = "plan";
		// The option's hint carries the snapshot tag, and exportSnapshot writes mimeType and
		// imageData back into the same option.
		view.exportSnapshot(option);

		assertEquals("image/jpeg", option.mimeType);
		Bitmap shot = BitmapFactory.decodeByteArray(option.imageData, 0, option.imageData.length);
		assertEquals(800, shot.getWidth());
		int valve = shot.getPixel(200, 200);
		// Thresholds are used instead of exact values because the snapshot comes back as JPEG,
		// whose compression shifts colours.
		assertTrue(Color.red(valve) > 200 && Color.blue(valve) < 130);
		int pump = shot.getPixel(600, 200);
		assertTrue(Color.blue(pump) > 180 && Color.red(pump) < 140);
		// A corner far from both markers must stay white, showing that the plan itself is drawn
		// unchanged.
		assertTrue(Color.red(shot.getPixel(10, 10)) > 240 && Color.blue(shot.getPixel(10, 10)) > 240);
	}
}

package ui.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Size -2 cuts the image's centre square to a circle; -1 keeps it as it is.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiHelperTest {

	@Test
	public void roundSizeCutsCentreSquareToCircle() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap blue = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		blue.compress(Bitmap.CompressFormat.PNG, 100, png);
		String signature = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		UiHelper helper = new UiHelper();

		ImageView round = new ImageView(context);
		helper.loadImage(signature, null, round, -2);
		Bitmap shown = ((BitmapDrawable) round.getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(Color.BLUE, shown.getPixel(15, 15));

		ImageView plain = new ImageView(context);
		helper.loadImage(signature, null, plain, -1);
		assertEquals(60, ((BitmapDrawable) plain.getDrawable()).getBitmap().getWidth());
	}
}

/*
 * Feeds ScanActivity a camera result and checks what reaches its ValueCallback. scan draws a
 * symbol into a PNG at the path photoFile gives, sets the static filter and callback, then calls
 * onActivityResult directly. The activity decodes the saved picture and passes its text to
 * onValueChosen, or calls onCancelled when nothing matching is found or the camera was closed.
 * Native graphics mode is what makes Bitmap pixels and PNG encoding real.
 */
package com.rennevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import app.dialogs.ValueCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// A picture from the camera app is decoded and its text handed to the caller's callback.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

	/**
	 * This holds the last value the callback delivered. A cancel stores a marker text so it can't
	 * be mistaken for decoded text.
	 */
	private String chosen;

	/** Runs the camera result through a scan screen whose picture shows the symbol (null: none). */
	private ScanActivity scan(BitMatrix symbol, String filter, int resultCode) throws Exception {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).create(new Bundle()).get();
		if (symbol != null) {
			int margin = 30;
			// Each module becomes four pixels, with a 30-pixel white margin on every side.
			Bitmap picture = Bitmap.createBitmap(symbol.getWidth() * 4 + 2 * margin, symbol.getHeight() * 4 + 2 * margin, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.WHITE);
			for (int y = 0; y < picture.getHeight() - 2 * margin; y++)
				for (int x = 0; x < picture.getWidth() - 2 * margin; x++)
					if (symbol.get(x / 4, y / 4))
						picture.setPixel(x + margin, y + margin, Color.BLACK);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			// The file must exist before onActivityResult runs, because the picture is taken from
			// this path while the result Intent is null.
			Files.write(ScanActivity.photoFile(activity).toPath(), png.toByteArray());
		}
		// The static filter and callback are set on every call, so a previous test's values never
		// carry over.
		ScanActivity.filter = filter;
		ScanActivity.callback = new ValueCallback() {
			public void onSelected(String value) {}
			public void onValueChosen(String value) { chosen = value; }
			public void onCancelled() { chosen = "(cancelled)"; }
		};
		activity.onActivityResult(1, resultCode, null);
		return activity;
	}

	@Test
	public void dataMatrixIsFoundWithoutFilter() throws Exception {
		scan(new DataMatrixWriter().encode("DM 0815", BarcodeFormat.DATA_MATRIX, 0, 0), null, Activity.RESULT_OK);
		assertEquals("DM 0815", chosen);
	}

	@Test
	public void filterLeavesOtherFormatsOut() throws Exception {
		// The Data Matrix symbol decodes, but a qr_code filter must still leave it out and end in
		// a cancel.
		scan(new DataMatrixWriter().encode("DM 0815", BarcodeFormat.DATA_MATRIX, 0, 0), "qr_code", Activity.RESULT_OK);
		assertEquals("(cancelled)", chosen);
	}

	@Test
	public void closedCameraCancels() throws Exception {
		// No picture is written, and RESULT_CANCELED alone must lead to onCancelled.
		scan(null, null, Activity.RESULT_CANCELED);
		assertEquals("(cancelled)", chosen);
	}
}

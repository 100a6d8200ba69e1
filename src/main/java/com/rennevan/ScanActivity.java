/*
 * The static launch stores the format filter and the callback, then starts this screen. onCreate
 * sends a capture intent aimed at a fixed file, and onActivityResult loads that file as a bitmap
 * and hands it to decode. decode turns the pixels into one black-and-white image and tries a chain
 * of readers chosen by formats(filter). It returns the first text any reader finds. The filter and
 * callback are static and are read only when the result arrives.
 */
package com.rennevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import app.account.AppController;
import app.barcode.datamatrix.DataMatrixReader;
import app.dialogs.ValueCallback;
import barcode.aztec.AztecReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Scans a code: takes a picture through the camera app, decodes it with the Aztec and Data Matrix
 * readers and ZXing's other readers, and passes the text to onValueChosen, or calls onCancelled
 * when no picture was taken or no code was found.
 */
public class ScanActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	/**
	 * Static, so only one caller is held at a time and each launch replaces it. JSApp.scanCode
	 * passes none: the main screen gets the text.
	 */
	static ValueCallback callback;

	/**
	 * Format names to look for (BarcodeFormat names, underscores and case ignored), e.g.
	 * "aztec,qr_code"; empty or null looks for all.
	 */
	static String filter;

	public static void launch(String filter, ValueCallback callback)
	{
		ScanActivity.filter = filter;
		ScanActivity.callback = callback;
		BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
		// The intent uses the current BaseActivity as its context and is started through that
		// activity's startCamera.
		activity.startCamera(new Intent(activity, ScanActivity.class));
	}

	public static void setDataForScan(String value, ValueCallback callback)
	{
		launch(value, callback);
	}

	/**
	 * The camera writes its picture here; each scan overwrites the previous one.
	 */
	static File photoFile(Context context)
	{
		// onCreate and onActivityResult both call this method, so both use the same file.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (!dir.exists())
			dir.mkdir();
		return new File(dir, "scan.jpg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A screen recreated while the camera app was open only waits for its result.
		if (savedInstanceState != null)
			return;

		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes full resolution to a FileProvider URI whose authority is the
		// package name plus ".fileprovider". The flag below grants it write access.
		capture.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile(this)));
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(capture, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String text = null;
		if (resultCode == RESULT_OK)
		{
			// The file is read only on RESULT_OK. A missing file throws FileNotFoundException,
			// which is an IOException, and leaves text null.
			try (InputStream picture = new FileInputStream(photoFile(this))) {
				// decodeStream gives null for data it can't read as an image, and decode then
				// returns null.
				text = decode(BitmapFactory.decodeStream(picture), filter);
			} catch (IOException noPicture) {
				// the camera app wrote no picture
			}
		}

		// Without a callback (JSApp.scanCode) the text goes to the main screen, the ValueCallback
		// of its editors, as OcrActivity does.
		ValueCallback target = callback;
		if (target == null)
			target = (ValueCallback) ((BaseActivity) AppController.getInstance().getActivity()).getController();

		if (text != null)
			target.onValueChosen(text);
		else
			target.onCancelled();
		finish();
	}

	/**
	 * Tries the Aztec reader, then the Data Matrix reader, then ZXing's MultiFormatReader for the
	 * other formats, each only if the filter asks for it.
	 *
	 * @return the text of the first code found, or null
	 */
	static String decode(Bitmap picture, String filter)
	{
		if (picture == null)
			return null;

		int width = picture.getWidth();
		int height = picture.getHeight();
		// One int per pixel: a 4000 by 3000 picture needs 12 million ints, about 48 MB.
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource turns the ARGB pixels into grey, and HybridBinarizer turns grey into
		// black and white using local thresholds. Every reader reuses this same image.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

		Set<BarcodeFormat> formats = formats(filter);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// TRY_HARDER trades speed for accuracy. All readers share this one map.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		List<Reader> readers = new ArrayList<>();
		// remove both tests for the format and takes it out of the set, so whatever is left goes
		// only to MultiFormatReader. With filter "aztec,qr_code" the set is {AZTEC, QR_CODE}. The
		// Aztec reader goes first, Data Matrix is skipped, and QR_CODE stays for
		// MultiFormatReader.
		if (formats.remove(BarcodeFormat.AZTEC))
			readers.add(new AztecReader());
		if (formats.remove(BarcodeFormat.DATA_MATRIX))
			readers.add(new DataMatrixReader());
		if (!formats.isEmpty())
		{
			// POSSIBLE_FORMATS limits MultiFormatReader to the formats still in the set.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			readers.add(new MultiFormatReader());
		}

		for (Reader reader : readers)
		{
			try {
				// The first reader that decodes wins. NotFoundException, ChecksumException and
				// FormatException are all ReaderException, so each of them moves on to the next
				// reader.
				return reader.decode(image, hints).getText();
			} catch (ReaderException notThisOne) {
				// the next reader may find it
			}
		}
		// Reached only when every reader has failed.
		return null;
	}

	private static Set<BarcodeFormat> formats(String filter)
	{
		EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (filter != null)
		{
			// Underscores are dropped before the split, so "qr_code" and "qrCode" both become
			// "QRCODE". Any other character that is not a letter or digit separates names.
			List<String> names = Arrays.asList(filter.replace("_", "").toUpperCase(Locale.ROOT).split("[^A-Z0-9]+"));
			for (BarcodeFormat format : BarcodeFormat.values())
			{
				if (names.contains(format.name().replace("_", "")))
					formats.add(format);
			}
		}
		// A filter that names no known format, such as "foo", falls back to all formats, as null
		// does. Either way the result is a new set, which decode may change.
		return formats.isEmpty() ? EnumSet.allOf(BarcodeFormat.class) : formats;
	}
}

/*
 * Camera-to-text flow. launch stores the instructions and callback in static fields and starts
 * this screen. onCreate sends a capture intent that points at a fixed file. onActivityResult runs
 * TextRecognizer on that file and delivers the outcome.
 */
package com.rennevan;

import app.account.AppController;
import app.dialogs.ValueCallback;
import ocr.TextRecognizer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a picture through the camera intent and hands the text read from it to the callback:
 * onValueChosen with the text, or onCancelled when there is no picture or no text. Without a
 * callback the text goes to the main screen, which is the ValueCallback of its editors.
 */
public class OcrActivity extends AppCompatActivity {

	/**
	 * Static, so it holds the label of the most recent caller; shown as the screen title when
	 * no instructions are given.
	 */
	public static String label;

	/** Static, so only one caller is held at a time and each launch replaces it. */
	private static ValueCallback callback;
	private static String instructions;

	private File photoFile;

	public static void launch(String instructions, ValueCallback callback) {
		OcrActivity.instructions = instructions;
		OcrActivity.callback = callback;

		// The intent is built from the application's base context, but it is started through the
		// current BaseActivity that AppController returns.
		Context context = BaseApplication.getInstance().getBaseContext();
		BaseActivity activity = (BaseActivity) AppController.getInstance().getActivity();
		activity.startCamera(new Intent(context, OcrActivity.class));
	}

	public static void setDataForOcr(String value, ValueCallback callback) {
		launch(value, callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title falls back to the static label when no instructions were given. If both are
		// null, the title is null.
		setTitle(instructions != null ? instructions : label);

		File picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (!picturesDir.exists())
			picturesDir.mkdir();
		// Fixed name: each capture overwrites the previous one.
		photoFile = new File(picturesDir, "ocr.jpg");

		// After a recreation the camera request is already running.
		if (savedInstanceState == null) {
			// Deleting the old picture first means exists() in onActivityResult is true only when
			// this capture wrote a file.
			photoFile.delete();

			// The camera writes full resolution to this URI. Its authority is the package name
			// plus ".fileprovider".
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Lets the camera app write through the content URI.
			capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(capture, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String text = null;
		// A cancelled capture, or one that wrote no file, skips recognition and ends in
		// onCancelled.
		if (resultCode == RESULT_OK && photoFile.exists())
			text = TextRecognizer.recognize(photoFile);

		// The static field is read only when the result arrives, so the callback of the latest
		// launch receives this text.
		ValueCallback target = callback;
		if (target == null)
			target = (ValueCallback) ((BaseActivity) AppController.getInstance().getActivity()).getController();

		// Empty recognized text is treated the same as no picture.
		if (text == null || text.isEmpty())
			target.onCancelled();
		else
			target.onValueChosen(text);

		// Closes this screen on every path, whether the callback got text or a cancel.
		finish();
	}
}

// Stand-in for play-services-vision's CameraSource, which runs the device's camera (none here). Its
// camera sees a picture file, named by the system property "camera.picture": once started it hands
// the picture to the detector as a frame (posted to the main thread), and takePicture gives the
// file's bytes. Without the file it fails to start, as a camera that can't be opened.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraSource {

	private final Detector<?> detector;
	private final int facing;
	private byte[] picture;
	private Size size;

	private CameraSource(Detector<?> detector, int facing) {
		this.detector = detector;
		this.facing = facing;
	}

	public CameraSource start(SurfaceHolder holder) throws IOException {
		String file = System.getProperty("camera.picture");
		if (file == null)
			throw new IOException("no camera picture");
		picture = Files.readAllBytes(Paths.get(file));
		Bitmap frame = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		size = new Size(frame.getWidth(), frame.getHeight());
		new Handler(Looper.getMainLooper()).post(() -> detector.receiveFrame(new Frame.Builder().setBitmap(frame).build()));
		return this;
	}

	/**
	 * Does nothing here; the real CameraSource stops the preview and frame processing.
	 */
	public void stop() {
	}

	public void release() {
	}

	public Size getPreviewSize() {
		return size;
	}

	public int getCameraFacing() {
		return facing;
	}

	/**
	 * Never calls shutter, which the real CameraSource notifies at capture.
	 */
	public void takePicture(ShutterCallback shutter, PictureCallback callback) {
		callback.onPictureTaken(picture);
	}

	public interface ShutterCallback {
		void onShutter();
	}

	public interface PictureCallback {
		void onPictureTaken(byte[] data);
	}

	public static class Builder {

		private final Detector<?> detector;
		private int facing;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		/**
		 * Ignored here, as is the frame rate; getPreviewSize gives the picture's size.
		 */
		public Builder setRequestedPreviewSize(int width, int height) {
			return this;
		}

		public Builder setFacing(int facing) {
			this.facing = facing;
			return this;
		}

		public Builder setRequestedFps(float fps) {
			return this;
		}

		public CameraSource build() {
			return new CameraSource(detector, facing);
		}
	}
}

/*
 * One static helper that reads the rotation of in-memory image bytes through ExifData.
 */
package app.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.exif.ExifData;

/** Helpers for images held in memory. */
public abstract class ImageUtils {

	/** Clockwise rotation in degrees given by the EXIF orientation of the JPEG bytes; 0 if unreadable. */
	public static int getExifRotation(byte[] imageData) {
		try {
			return new ExifData(new ByteArrayInputStream(imageData)).getOrientation();
		} catch (IOException e) {
			// Only an IOException while reading gives 0; other exceptions reach the caller.
			return 0;
		}
	}
}

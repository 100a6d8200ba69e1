/*
 * Wraps the androidx ExifInterface to read and write the EXIF tags of an image opened from a file
 * path or a stream, and to report how far it must turn to show upright.
 */
package app.exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** EXIF tags of a JPEG file or stream. */
public class ExifData {

	private final ExifInterface exif;

	public ExifData(String path) throws IOException {
		exif = new ExifInterface(path);
	}

	public ExifData(InputStream stream) throws IOException {
		exif = new ExifInterface(stream);
	}

	public String getAttribute(String tag) {
		// ExifInterface returns null for a tag the image does not have.
		return exif.getAttribute(tag);
	}

	public void setAttribute(String tag, String value) {
		exif.setAttribute(tag, value);
	}

	/** Writes the tags back to the file; only for data opened from a path. */
	public void saveAttributes() throws IOException {
		exif.saveAttributes();
	}

	/** Clockwise rotation that shows the image upright, in degrees: 0, 90, 180 or 270. */
	public int getOrientation() {
		// Derived from the orientation tag. An image without one reports 0.
		return exif.getRotationDegrees();
	}
}

// Stand-in for an on-device OCR text recogniser, which can't be had here. It recognises nothing:
// it returns the text of a ".txt" file beside the picture (photo.jpg -> photo.txt), or null.
package ocr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class TextRecognizer {

	public static String recognize(File picture) {
		String name = picture.getName();
		int dot = name.lastIndexOf('.');
		File sidecar = new File(picture.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + ".txt");
		try {
			return new String(Files.readAllBytes(sidecar.toPath()), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return null;
		}
	}
}

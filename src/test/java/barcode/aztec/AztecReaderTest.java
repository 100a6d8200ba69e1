/*
 * Round-trips text through ZXing's AztecWriter and this package's AztecReader. image scales the
 * writer's module matrix into a white-bordered RGB image, which HybridBinarizer turns back into
 * black and white. readBack encodes and decodes in one step. The two tests cover a compact symbol
 * and a full symbol of many layers.
 */
package barcode.aztec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

import org.junit.Test;

// Aztec symbols made by ZXing's writer are read back by the tree's detector and reader.
public class AztecReaderTest {

	/** Renders the writer's symbol, 3 pixels a module, in the middle of a white image. */
	public static BinaryBitmap image(BitMatrix symbol) {
		// A 40-pixel white border surrounds the symbol. For example, a 27-module symbol becomes
		// 27*3+80 = 161 pixels square.
		int margin = 40;
		int width = symbol.getWidth() * 3 + 2 * margin;
		int height = symbol.getHeight() * 3 + 2 * margin;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Integer division by 3 maps each pixel to its module. Inside the margin the
				// offset is negative, and since -1/3 truncates to 0, the x >= margin test is what
				// keeps those pixels white.
				int sx = (x - margin) / 3;
				int sy = (y - margin) / 3;
				boolean black = x >= margin && y >= margin && sx < symbol.getWidth() && sy < symbol.getHeight() && symbol.get(sx, sy);
				pixels[y * width + x] = black ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
	}

	private static Result readBack(String text, int layers) throws Exception {
		// Width and height 0 let the writer size the matrix to the symbol itself.
		BitMatrix symbol = new AztecWriter().encode(text, BarcodeFormat.AZTEC, 0, 0,
				Collections.singletonMap(EncodeHintType.AZTEC_LAYERS, layers));
		return new AztecReader().decode(image(symbol));
	}

	@Test
	public void readsCompactSymbol() throws Exception {
		// With ZXing, a negative AZTEC_LAYERS asks for a compact symbol of that many layers, while
		// a positive one, as in the next test, asks for a full symbol.
		Result result = readBack("Rennevan compact 42", -3);
		assertEquals("Rennevan compact 42", result.getText());
		assertEquals(BarcodeFormat.AZTEC, result.getBarcodeFormat());
	}

	@Test
	public void readsFullSymbolOf27Layers() throws Exception {
		assertEquals("twenty-seven layers", readBack("twenty-seven layers", 27).getText());
	}
}

/*
 * Round-trips text through ZXing's DataMatrixWriter and the app's DataMatrixReader, once through
 * full detection and once with the pure-barcode hint.
 */
package app.barcode.datamatrix;

import static org.junit.Assert.assertEquals;

import barcode.aztec.AztecReaderTest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.util.Collections;

import org.junit.Test;

// A Data Matrix symbol made by ZXing's writer is read back by the tree's reader.
public class DataMatrixReaderTest {

	private static BitMatrix symbol(String text) {
		// Width and height 0 leave the matrix at the writer's own symbol size.
		return new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
	}

	@Test
	public void readsSymbolThroughDetector() throws Exception {
		// The image helper from the Aztec test turns the matrix into the input that the reader
		// decodes.
		assertEquals("DM-0815 Rennevan", new DataMatrixReader().decode(AztecReaderTest.image(symbol("DM-0815 Rennevan"))).getText());
	}

	// PURE_BARCODE takes the reader's own path, which samples between the outermost black pixels.
	@Test
	public void readsPureSymbol() throws Exception {
		assertEquals("pure 12345", new DataMatrixReader().decode(AztecReaderTest.image(symbol("pure 12345")),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
	}
}

package barcode.aztec;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.ResultPoint;

/**
 * Detector output. On top of the sampled bits and corner points, it carries the symbol's compact
 * flag, layer count and codeword count.
 */
public final class AztecDecodeResult extends DetectorResult {
    private final boolean compact;
    private final int layers;
    private final int codewords;

    public AztecDecodeResult(BitMatrix bits, ResultPoint[] points, boolean compact, int layers,
            int codewords) {
        super(bits, points);
        this.compact = compact;
        this.layers = layers;
        this.codewords = codewords;
    }

    public int getLayers() {
        return layers;
    }

    public int getCodewords() {
        return codewords;
    }

    public boolean isCompact() {
        return compact;
    }
}

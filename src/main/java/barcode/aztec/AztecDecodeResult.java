package barcode.aztec;

import barcode.common.BitMatrix;
import barcode.common.DetectionResult;

import geometry.Point2D;

/**
 * Detector output. On top of the sampled bits and corner points, it carries the symbol's compact
 * flag, layer count and codeword count.
 */
public final class AztecDecodeResult extends DetectionResult {
    private final boolean compact;
    private final int layers;
    private final int codewords;

    public AztecDecodeResult(BitMatrix bits, Point2D[] points, boolean compact, int layers,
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

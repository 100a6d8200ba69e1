/*
 * Reads a Data Matrix symbol from a binarized image and returns its text as a Result. With the
 * PURE_BARCODE hint the symbol is taken to fill the image unrotated, so its module grid is sampled
 * straight from the box between the outermost on pixels. Otherwise the library Detector finds the
 * symbol first. Either path hands the shared Decoder a BitMatrix with one bit per module, and the
 * decoder's byte segments and error correction level are attached as metadata when it supplies
 * them.
 */
package app.barcode.datamatrix;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.FormatException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Reader {
    /**
     * Points reported on the pure path, where no corner positions are found.
     */
    private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];
    private final Decoder decoder;

    public DataMatrixReader() {
        this.decoder = new Decoder();
    }

    /**
     * Builds one bit per module by sampling the image at the centre of each module cell. Example:
     * top-left on pixel (10,10), module size 4 and bottom-right (49,49) give a 10x10 grid sampled
     * at 12, 16, …, 48 on each axis. Throws NotFoundException when the image has no on pixels or
     * the grid would be empty.
     */
    private static BitMatrix extractBitMatrix(BitMatrix image) throws NotFoundException {
        int[] topLeftOnBit = image.getTopLeftOnBit();
        int[] bottomRightOnBit = image.getBottomRightOnBit();
        if (topLeftOnBit != null && bottomRightOnBit != null) {
            int moduleSize = findModuleSize(topLeftOnBit, image);
            int top = topLeftOnBit[1];
            int bottom = bottomRightOnBit[1];
            int left = topLeftOnBit[0];
            // Integer division drops any partial module at the right or bottom.
            int matrixWidth = (bottomRightOnBit[0] - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            if (matrixWidth > 0 && matrixHeight > 0) {
                // Moving half a module in from the corner makes each sample fall mid-cell instead
                // of on a cell edge.
                int nudge = moduleSize / 2;
                top += nudge;
                left += nudge;
                BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);

                for(int y = 0; y < matrixHeight; ++y) {
                    int iOffset = top + y * moduleSize;

                    for(int x = 0; x < matrixWidth; ++x) {
                        if (image.get(left + x * moduleSize, iOffset)) {
                            bits.set(x, y);
                        }
                    }
                }

                return bits;
            } else {
                throw NotFoundException.getNotFoundInstance();
            }
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * The module size is the length of the run of on pixels going right from the top-left on pixel
     * along its row. A run that reaches the right edge of the image has no measurable end, so it
     * is rejected.
     */
    private static int findModuleSize(int[] topLeftOnBit, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = topLeftOnBit[0];
        int y = topLeftOnBit[1];

        while(x < width && image.get(x, y)) {
            ++x;
        }

        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            int moduleSize = x - topLeftOnBit[0];
            if (moduleSize == 0) {
                throw NotFoundException.getNotFoundInstance();
            } else {
                return moduleSize;
            }
        }
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException {
        String ecLevel;
        DetectorResult detectorResult;
        DecoderResult decoderResult;
        Result result;
        ResultPoint[] points;
        // Only the presence of the PURE_BARCODE key matters; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractBitMatrix(image.getBlackMatrix());
            decoderResult = this.decoder.decode(bits);
            points = EMPTY_POINTS;
        } else {
            detectorResult = (new Detector(image.getBlackMatrix())).detect();
            decoderResult = this.decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }

        result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.DATA_MATRIX);

        List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }

        ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }

        return result;
    }

    /**
     * The reader keeps no per-decode state, so there is nothing to clear.
     */
    @Override
    public void reset() {
    }
}

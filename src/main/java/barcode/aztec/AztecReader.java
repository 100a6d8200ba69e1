/*
 * Reads an Aztec barcode from a binary image by detecting and decoding up to twice: first with
 * detect(false), then with detect(true) only if the first pass gives no result. The text, raw
 * bytes, bit count and corner points from the successful pass become a Result. Byte segments and
 * the error-correction level are attached when the decoder supplies them.
 */
package barcode.aztec;

import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Reader;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.Result;

import qrcode.aztec.AztecDetector;

import java.util.List;
import java.util.Map;

public final class AztecReader implements Reader {
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        // Decodes without hints.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map map) throws NotFoundException, FormatException {
        ResultPoint[] points = null;
        DecoderResult result = null;
        FormatException decodingException = null;
        NotFoundException detectionException = null;
        // A single detector over the image's black matrix serves both passes.
        AztecDetector detector = new AztecDetector(image.getBlackMatrix());
        try {
            AztecDetectorResult detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            result = decode(detectorResult);
        } catch (NotFoundException detectionError) {
            detectionException = detectionError;
        } catch (FormatException decodingError) {
            decodingException = decodingError;
        }
        // The second pass runs only when the first one threw.
        if (result == null) {
            try {
                AztecDetectorResult detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                result = decode(detectorResult);
            } catch (NotFoundException detectionError) {
                // When both passes fail, the first pass's detection failure is thrown first, then
                // its decoding failure, and only then the second pass's own exception.
                if (detectionException != null) {
                    throw detectionException;
                }
                if (decodingException != null) {
                    throw decodingException;
                }
                throw detectionError;
            } catch (FormatException decodingError) {
                if (detectionException != null) {
                    throw detectionException;
                }
                if (decodingException != null) {
                    throw decodingException;
                }
                throw decodingError;
            }
        }
        if (map != null) {
            ResultPointCallback callback = (ResultPointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        }
        // The points come from whichever pass decoded, and the timestamp is taken when the result
        // is built.
        Result res = new Result(result.getText(),
                result.getRawBytes(),
                result.getNumBits(),
                points,
                BarcodeFormat.AZTEC,
                System.currentTimeMillis());
        List byteSegments = result.getByteSegments();
        if (byteSegments != null) {
            res.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = result.getECLevel();
        if (ecLevel != null) {
            res.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return res;
    }

    /**
     * A new Decoder is created for each call.
     */
    private static DecoderResult decode(AztecDetectorResult detected) throws FormatException {
        return new Decoder().decode(detected);
    }

    /**
     * The reader holds no state between calls, so there is nothing to reset.
     */
    @Override
    public void reset() {
    }
}

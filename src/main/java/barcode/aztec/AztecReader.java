package barcode.aztec;

import barcode.aztec.decoder.AztecDecoder;
import barcode.common.DecodedData;

import geometry.BarcodeFormat;
import geometry.BarcodeReader;
import geometry.BinaryImage;
import geometry.DecodeHint;
import geometry.DecodingException;
import geometry.DetectionException;
import geometry.MetadataKey;
import geometry.Point2D;
import geometry.ScanResult;

import qrcode.aztec.AztecDetector;

import java.util.List;
import java.util.Map;

public final class AztecReader implements BarcodeReader {
    @Override
    public ScanResult decode(BinaryImage image, Map map) throws DetectionException, DecodingException {
        Point2D[] points = null;
        DecodedData result = null;
        DecodingException decodingException = null;
        DetectionException detectionException = null;
        AztecDetector detector = new AztecDetector(image.getMatrix());
        // The first pass uses detect(false). A detection or decoding error is kept so it can be
        // reported in place of the retry's error.
        try {
            AztecDecodeResult detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            result = new AztecDecoder().decode(detectorResult);
        } catch (DetectionException detectionError) {
            detectionException = detectionError;
        } catch (DecodingException decodingError) {
            decodingException = decodingError;
        }
        // Retries with detect(true) only when the first pass produced nothing. If the retry also
        // fails, the first pass's detection error is thrown first, then its decoding error, and
        // the retry's own error only if neither exists.
        if (result == null) {
            try {
                AztecDecodeResult detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                result = new AztecDecoder().decode(detectorResult);
            } catch (DetectionException detectionError) {
                if (detectionException != null) {
                    throw detectionException;
                }
                if (decodingException != null) {
                    throw decodingException;
                }
                throw detectionError;
            } catch (DecodingException decodingError) {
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
            com.google.zxing.ResultPointCallback resultPointCallback = (com.google.zxing.ResultPointCallback) map.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
        }
        // result is non-null here because every failing path above throws. The timestamp is taken
        // when the result is built.
        ScanResult res = new ScanResult(result.getText(),
                result.getRawBytes(),
                result.getBitCount(),
                points,
                BarcodeFormat.AZTEC,
                System.currentTimeMillis());
        // Metadata is attached only for values the decoder supplied.
        List byteSegments = result.getByteSegments();
        if (byteSegments != null) {
            res.putMetadata(MetadataKey.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = result.getErrorCorrectionLevel();
        if (ecLevel != null) {
            res.putMetadata(MetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return res;
    }

    /**
     * No state is kept between decode calls, so there is nothing to clear.
     */
    @Override
    public void reset() {
    }
}

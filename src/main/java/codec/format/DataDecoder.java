package codec.format;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.maxicode.decoder.Decoder;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * <p>Encapsulates logic that can detect and correct errors in Data.</p>
 *
 */
public final class DataDecoder {

  private final ReedSolomonDecoder decoder;

  public DataDecoder() {
    decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  /**
   * <p>Decodes Data from a {@link BitMatrix}. It checks to see
   * if there are any transmission errors in the Data and attempts to correct them,
   * and extracts the original text encoded in the Data.</p>
   *
   * @param bits           sampled, unencoded Data bits as a {@link BitMatrix}
   * @param hints          decoding hints; not used
   * @return text and bytes encoded within the Data
   * @throws ChecksumException if error correction fails
   * @throws FormatException if the Data cannot be decoded
   */
  public DecoderResult decode(BitMatrix bits,
                              Map hints)
      throws ChecksumException, FormatException {

    // ZXing's MaxiCode codeword reader and bit stream parser are package-private; its public
    // decoder reads the codewords, corrects them in the same blocks and parses them.
    return new Decoder().decode(bits, hints);
  }

  /**
   * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
   * correct the errors in-place using Reed-Solomon error correction.</p>
   *
   * @param codewordBytes data and error correction codewords
   * @throws ChecksumException if error correction fails
   */
  private void correctBlock(byte[] codewordBytes, int pos, int numDataCodewords, int numECCodeword, int level)
      throws ChecksumException {
	  
	    int lng = numDataCodewords+numECCodeword;
		int lng2;
		// Levels 1 and 2 each take every second codeword of the block
		if (level==0){
			lng2 = lng;
		}else{
			// Each interleaved half holds lng/2 codewords, e.g. 124 gives 62; the total must be
			// even.
			lng2 = lng/2;
		}
		int[] poly =  new int[lng2];
		
		//Payload erzeugen
		int cnt = 0;
		for (int i = 0;i < lng ;i++)
		{
			boolean write = true;
			if (!(level==0))
			{
				if (!(i%2 == level -1))
				{
					write = false;
				}
			}
			
			if (write)
			{
				poly[cnt] = codewordBytes[i+pos]& 0xff ;
				cnt++;
			}
		}
		

		try {
		  // Each half carries half the error-correction codewords, e.g. 40 gives 20.
		  decoder.decode(poly, level == 0 ? numECCodeword : numECCodeword / 2);
		} catch (ReedSolomonException ignored) {
		  // Any uncorrectable block is reported as a checksum failure.
		  throw ChecksumException.getChecksumInstance();
		}

		//Payload zurück schreiben
		cnt = 0;
		// Only data positions are written back; error-correction codewords stay as read.
		for (int i = 0;i < numDataCodewords ;i++)
		{
			boolean write = true;
			if (!(level==0))
			{
				if (!(i%2 == level -1))
				{
					write = false;
				}
			}
			
			if (write)
			{
				codewordBytes[i+pos] = (byte) poly[cnt];
				cnt++;
			}
		}


    
    
  }

}

package codec.format;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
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
    decoder = new ReedSolomonDecoder(GenericGF.o);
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

    // Construct a parser and read the codewords
    BitMatrixParser parser = new BitMatrixParser(bits);

    
    byte[] codewordBytes;
    codewordBytes = parser.readCodewords();

    // The first 20 codewords form one block of 10 data and 10 error-correction codewords,
    // corrected before its first byte is trusted.
    correctBlock(codewordBytes, 0, 10, 10, 0);
    
    // The low four bits of the corrected first byte pick the layout of the remaining 124
    // codewords; only 2 to 5 are accepted.
    int corMod = codewordBytes[0]  & 0xF;
    switch(corMod){
    	case 2:case 3:case 4:    		
    		// Both layouts read codewords 20 to 143, so codewordBytes needs at least 144 entries.
    		// Level 1 corrects the even positions and level 2 the odd ones.
    		correctBlock(codewordBytes, 20, 84, 40, 1);
    		correctBlock(codewordBytes, 20, 84, 40, 2);
    		// 10 primary data bytes followed by 84 secondary ones give 94.
    		byte[] resultBytes = new byte[94];
    		System.arraycopy(codewordBytes, 0, resultBytes, 0, 10);
    		System.arraycopy(codewordBytes, 20, resultBytes, 10, resultBytes.length-10);
    		return DecodedBitStreamParser.decode(resultBytes, corMod);
    	case 5:
    		correctBlock(codewordBytes, 20, 68, 56, 1);
    		correctBlock(codewordBytes, 20, 68, 56, 2);
    		// 10 + 68 = 78. Mode 5 gives up 16 data codewords for extra error correction.
    		resultBytes = new byte[78];
    		System.arraycopy(codewordBytes, 0, resultBytes, 0, 10);
    		System.arraycopy(codewordBytes, 20, resultBytes, 10, resultBytes.length-10);
    		return DecodedBitStreamParser.decode(resultBytes, corMod);
    	default:
    		throw (FormatException.getFormatInstance());
    }
   
   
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

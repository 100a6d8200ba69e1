package qrcode.aztec;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecDetectorResult;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import app.barcode.MathUtils;
import app.barcode.RectangleDetector;

/**
 * Detects an Aztec code in a binary image.
 */
public final class AztecDetector {

	/**
	 * The four 12-bit orientation patterns; the index of the match is the rotation.
	 */
	private static final int[] MODE_PATTERNS = {0xee0, 0x1dc, 0x83b, 0x707};

	private final BitMatrix image;

	public AztecDetector(final BitMatrix image) {
		this.image = image;
	}

	private int shift;
	private boolean compact;
	private int nbLayers;
	private int nbDataBlocks;
	private int nbCenterLayers;

	/**
	 * The order matters: findCorners sets nbCenterLayers and compact, readParameters needs them
	 * and sets shift and nbLayers, and sampling needs all of them.
	 */
	public AztecDetectorResult detect(boolean mirror) throws NotFoundException {
		GridPoint pCenter = getMatrixCenter();
		ResultPoint[] bullsEyeCorners = findCorners(pCenter);

		if(mirror) {
			// Swapping corners 0 and 2 reverses the direction the corners run in, for mirrored
			// symbols.
			ResultPoint temp = bullsEyeCorners[0];
			bullsEyeCorners[0] = bullsEyeCorners[2];
			bullsEyeCorners[2] = temp;
		}

		readParameters(bullsEyeCorners);

		// The shift rotates which bull's-eye corner is treated as top-left.
		BitMatrix bits = sampleMatrix(
				image,
				bullsEyeCorners[shift % 4],
				bullsEyeCorners[(shift + 1) % 4],
				bullsEyeCorners[(shift + 2) % 4],
				bullsEyeCorners[(shift + 3) % 4]);

		ResultPoint[] corners = getMatrixPoints(bullsEyeCorners);

		return new AztecDetectorResult(bits, corners, compact, nbDataBlocks, nbLayers);
	}

	private static float pointDistance(ResultPoint pattern1, ResultPoint pattern2) {
		return MathUtils.distance(pattern1.getX(), pattern1.getY(), pattern2.getX(), pattern2.getY());
	}

	private static float gridDistance(GridPoint pattern1, GridPoint pattern2) {
		return MathUtils.distance(pattern1.getColumn(), pattern1.getRow(), pattern2.getColumn(), pattern2.getRow());
	}

	/**
	 * Scales the square given by its four corners about its center by b / (2 * a).
	 * Corners 0 and 2 stay on one diagonal, corners 1 and 3 on the other.
	 *
	 * @param bullseyeCorners the four corners of the square
	 * @param a the current side length
	 * @param b the new side length
	 * @return the moved corners
	 */
	private static ResultPoint[] extendCorners(ResultPoint[] bullseyeCorners, float a, float b) {
		ResultPoint extCorners[] = new ResultPoint[4];

		// Offsetting the center by the full diagonal times b/(2a) scales the square by b/a; with
		// a=7 and b=10, the corners move out by 10/7.
		float ratio = b / (a * 2.0f);

		float dXCorners = bullseyeCorners[0].getX() - bullseyeCorners[2].getX();
		float dYCorners = bullseyeCorners[0].getY() - bullseyeCorners[2].getY();
		float xC = (bullseyeCorners[0].getX() + bullseyeCorners[2].getX()) / 2.0f;
		float yC = (bullseyeCorners[0].getY() + bullseyeCorners[2].getY()) / 2.0f;

		extCorners[0] = new ResultPoint(xC + dXCorners * ratio, yC + dYCorners * ratio);
		extCorners[2] = new ResultPoint(xC - dXCorners * ratio, yC - dYCorners * ratio);

		dXCorners = bullseyeCorners[1].getX() - bullseyeCorners[3].getX();
		dYCorners = bullseyeCorners[1].getY() - bullseyeCorners[3].getY();
		xC = (bullseyeCorners[1].getX() + bullseyeCorners[3].getX()) / 2.0f;
		yC = (bullseyeCorners[1].getY() + bullseyeCorners[3].getY()) / 2.0f;

		extCorners[1] = new ResultPoint(xC + dXCorners * ratio, yC + dYCorners * ratio);
		extCorners[3] = new ResultPoint(xC - dXCorners * ratio, yC - dYCorners * ratio);

		return extCorners;
	}

	/**
	 * Gets the Aztec code corners from the bulls eye corners and the parameters.
	 *
	 * @param bullseyeCorners the array of bulls eye corners
	 * @return the array of aztec code corners
	 */
	private ResultPoint[] getMatrixPoints(ResultPoint[] bullseyeCorners) {
		// This grows the ring of side 2*nbCenterLayers to the full symbol; for compact with 1
		// layer, 10 becomes 15.
		return extendCorners(bullseyeCorners, 2*nbCenterLayers, getDimension());
	}

	/**
	 * Creates a BitMatrix by sampling the provided image.
	 * topLeft, topRight, bottomRight, and bottomLeft are the centers of the squares on the
	 * diagonal just outside the bull's eye.
	 */
	private BitMatrix sampleMatrix(BitMatrix image,
			ResultPoint topLeft,
			ResultPoint topRight,
			ResultPoint bottomRight,
			ResultPoint bottomLeft) throws NotFoundException {
		GridSampler transform = GridSampler.getInstance();

		int dimension = getDimension();

		// The known corners sit nbCenterLayers modules on each side of the middle; for a dimension
		// of 15 and 5 center layers, that is 2.5 and 12.5.
		float low = dimension / 2.0f - nbCenterLayers;
		float high = dimension / 2.0f + nbCenterLayers;

		return transform.sampleGrid(image,
				dimension,
				dimension,
				low, low,  // topleft
				high, low,  // topright
				high, high, // bottomright
				low, high, // bottomleft
				topLeft.getX(), topLeft.getY(),
				topRight.getX(), topRight.getY(),
				bottomRight.getX(), bottomRight.getY(),
				bottomLeft.getX(), bottomLeft.getY());
	}

	/**
	 * Samples a line.
	 *
	 * @param p1   start point (inclusive)
	 * @param p2   end point (exclusive)
	 * @param size number of bits
	 * @return the array of bits as an int (first bit is high-order bit of result)
	 */
	private int sampleBits(ResultPoint p1, ResultPoint p2, int size) {
		int result = 0;

		float d = pointDistance(p1, p2);
		// Sample i lands at p1 + i modules, so p1 is read and p2 is not.
		float moduleSize = d / size;
		float px = p1.getX();
		float py = p1.getY();
		float dx = moduleSize * (p2.getX() - p1.getX()) / d;
		float dy = moduleSize * (p2.getY() - p1.getY()) / d;
		for (int i = 0; i < size; i++) {
			if (image.get(MathUtils.round(px + i * dx), MathUtils.round(py + i * dy))) {
				// The first sample fills the highest bit, so size must stay below 32.
				result |= 1 << (size - i - 1);
			}
		}
		return result;
	}

	/**
	 * @return true if the border of the rectangle passed in is all white or all black
	 */
	private boolean isWhiteOrBlackRectangle(GridPoint p1, GridPoint p2, GridPoint p3, GridPoint p4) {

		// Each corner is shifted 3 pixels diagonally before its border is checked.
		int cornerTolerance = 3;

		GridPoint tl = new GridPoint(p1.getColumn() - cornerTolerance, p1.getRow() + cornerTolerance);
		GridPoint bl = new GridPoint(p2.getColumn() - cornerTolerance, p2.getRow() - cornerTolerance);
		GridPoint tr = new GridPoint(p3.getColumn() + cornerTolerance, p3.getRow() - cornerTolerance);
		GridPoint br = new GridPoint(p4.getColumn() + cornerTolerance, p4.getRow() + cornerTolerance);

		int t = transitionsBetween(br, tl);
		// All four sides must give the same nonzero result; 0 means a side is mixed.
		if(t == 0)                             return false;
		if(transitionsBetween(tl, bl) != t)     return false;
		if(transitionsBetween(bl, tr) != t)     return false;
		if(transitionsBetween(tr, br) != t)     return false;

		return true;
	}

	/**
	 * Counts the color changes against the first point along the line between two points.
	 *
	 * @return 0 if the line is neither mostly unchanged nor mostly changed,
	 *         1 if a mostly unchanged line starts on black or a mostly changed line starts on white,
	 *        -1 otherwise
	 */
	private int transitionsBetween(GridPoint from, GridPoint to) {

		float lenX = gridDistance(from, to);
		// Both steps use the Euclidean length, so each step moves one pixel along the line.
		float lenY = lenX;
		float dx = (to.getColumn() - from.getColumn()) / lenX;
		float dy = (to.getRow() - from.getRow()) / lenY;

		float x = from.getColumn();
		float y = from.getRow();
		boolean fromBlack = image.get(from.getColumn(), from.getRow());

		int steps = (int) Math.ceil(lenX);
		int transitions = 0;
		for (int i = 0; i < steps; i++) {
			x += dx;
			y += dy;

			if(image.get(MathUtils.round(x), MathUtils.round(y)) != fromBlack) {
				transitions++;
			}
		}

		// if there are less than 10% of transitions, assume solid
		float ratio = ((float) transitions) / lenX;
		if(ratio > 0.1f && ratio < 0.9f)    return 0;    // not solid, not empty

		// The result is 1 when the line is mostly black (solid from black, or changed from white)
		// and -1 when it is mostly white.
		return ((ratio <= 0.1f) == fromBlack) ? 1 : -1;
	}

	/**
	 * Corrects the parameters bits using Reed-Solomon algorithm.
	 *
	 * @param parameterData parameter bits
	 * @param compact       true if this is a compact Aztec code
	 * @return the corrected parameter bits
	 */
	private static int decodeParams(long parameterData, boolean compact) throws NotFoundException {

		int size;
		int nbData;
		// Compact codes use 7 four-bit words (28 bits, 2 of data); full codes use 10 words (40
		// bits, 4 of data), which fits in a long.
		if (compact) {
			size = 7;
			nbData = 2;

		} else {
			size = 10;
			nbData = 4;
		}

		int nbEcc = size - nbData;

		int parameterWords[] = new int[size];
		// The last word comes from the lowest bits, so the array fills from the end.
		for(int i = size - 1; i >= 0; --i) {
			parameterWords[i] = (int) (parameterData & 0xF);
			parameterData >>= 4;
		}

		try {
			ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GenericGF.AZTEC_PARAM);
			rsDecoder.decode(parameterWords, nbEcc);

		} catch (ReedSolomonException e) {
			throw NotFoundException.getNotFoundInstance();
		}

		int result = 0;

		for(int i = 0; i < nbData; ++i) {
			// The data words are concatenated: 8 bits for compact, 16 bits for full.
			result = (result << 4) + parameterWords[i];
		}

		return result;
	}

	/**
	 * Reads the parameters around the bull's eye and sets the rotation, the number of layers
	 * and the number of data blocks.
	 */
	private void readParameters(ResultPoint[] bullseyeCorners) throws NotFoundException {

		// Read the bits
		ResultPoint p0 = bullseyeCorners[0];
		ResultPoint p1 = bullseyeCorners[1];
		ResultPoint p2 = bullseyeCorners[2];
		ResultPoint p3 = bullseyeCorners[3];

		// All corners must lie inside the image before any bits are sampled.
		if (!isInsideImage(p0) || !isInsideImage(p1) ||
				!isInsideImage(p2) || !isInsideImage(p3)) {
			throw NotFoundException.getNotFoundInstance();
		}

		int[] matrix = new int[4];
		// Each side gives 2*nbCenterLayers bits: 10 for compact, 14 for full.
		int nb = nbCenterLayers << 1;

		matrix[0] = sampleBits(p0, p1, nb);
		matrix[1] = sampleBits(p1, p2, nb);
		matrix[2] = sampleBits(p2, p3, nb);
		matrix[3] = sampleBits(p3, p0, nb);
		shift = getRotation(matrix, nb);
		
		long parameterData = 0;
		for (int i = 0; i < 4; i++) {
			// Reading starts at the side chosen by the rotation.
			int ptParam = matrix[(shift + i) % 4];
			if(compact) {
				parameterData <<= 7;
				// This keeps bits 1 to 7 of the 10, skipping the three orientation bits.
				parameterData += (ptParam >> 1) & 0x7F;
			} else {
				parameterData <<= 10;
				// This keeps bits 1 to 5 and 7 to 11 of the 14, skipping bit 6 and the orientation
				// bits.
				parameterData += ((ptParam >> 2) & (0x1f << 5)) + ((ptParam >> 1) & 0x1F);
			}
		}
		int corrParam = decodeParams(parameterData, compact);	
		
		if(compact) {
			// 8 bits:  2 bits layers and 6 bits data blocks
			nbLayers = (corrParam >> 6) + 1;
			nbDataBlocks = (corrParam & 0x3F) + 1;
		} else {
			// 16 bits:  5 bits layers and 11 bits data blocks
			nbLayers = (corrParam >> 11) + 1;
			nbDataBlocks = (corrParam & 0x7FF) + 1;
		}
	}
	
	private static int getRotation(int[] sides, int length) throws NotFoundException {
		// Take the two highest bits and the lowest bit of each side and concatenate
		// them into a 12-bit integer.
		int cornerBits = 0;
		for(int side : sides) {
			// The top two bits and the lowest bit of each side give 3 bits, so four sides give 12.
			int t = ((side >> (length - 2)) << 1) + (side & 1);
			cornerBits = (cornerBits << 3) + t;
		}
		// Rotate the 12 bits right by one
		cornerBits = ((cornerBits & 0x1) << 11) + (cornerBits >> 1);
		// The rotation is the pattern that differs in at most two bits
		for (int i = 0; i < 4; i++) {		
			// Up to two bit errors are tolerated; the first pattern that matches wins.
			if (Integer.bitCount(cornerBits ^ MODE_PATTERNS[i]) <= 2) {
				return i;
			}
		}
		throw NotFoundException.getNotFoundInstance();
	}

	/**
	 * Finds the corners of a bull-eye centered on the passed point.
	 * This returns the centers of the diagonal points just outside the bull's eye.
	 *
	 * @param pCenter           Center point
	 * @return {@link ResultPoint}[] describing the corners of the bull-eye
	 */
	private ResultPoint[] findCorners(GridPoint pCenter) throws NotFoundException {

		// The first ring is followed on set (black) pixels, with the color alternating each ring.
		boolean color = true;
		nbCenterLayers = 1;

		GridPoint pn1 = pCenter;
		GridPoint pn2 = pCenter;
		GridPoint pn3 = pCenter;
		GridPoint pn4 = pCenter;

		// Walk outwards ring by ring, alternating the color looked for
		for(; nbCenterLayers < 9; nbCenterLayers++, color = !color) {
			GridPoint p1 = scanUntilChange(pn1, color, 1, -1);
			GridPoint p2 = scanUntilChange(pn2, color, 1,  1);
			GridPoint p3 = scanUntilChange(pn3, color, -1, 1);
			GridPoint p4 = scanUntilChange(pn4, color, -1, -1);

			// Each ring must grow in proportion and have a border of one color
			if(nbCenterLayers > 2) {
				// The new ring's diagonal must be within 25% of the previous one times (n+2)/n,
				// for example 5/3 at n=3.
				double ratio = gridDistance(p4, p1) * nbCenterLayers / (gridDistance(pn4, pn1) * (nbCenterLayers + 2));
				if(ratio < 0.75 || ratio > 1.25 || !isWhiteOrBlackRectangle(p1, p2, p3, p4)) {
					break;
				}
			}

			pn1 = p1;
			pn2 = p2;
			pn3 = p3;
			pn4 = p4;
		}

		int layers = nbCenterLayers;

		// Only 5 rings (compact) or 7 rings (full) are accepted.
		if(layers != 5 && layers != 7) {
			throw NotFoundException.getNotFoundInstance();
		}

		compact = (layers == 5);

		// Expand the square by .5 pixel in each direction so that we're on the border
		// between the white square and the black square
		ResultPoint[] cornerPoints = new ResultPoint[] {
				new ResultPoint(pn1.getColumn() + 0.5f, pn1.getRow()    - 0.5f),
				new ResultPoint(pn2.getColumn() + 0.5f, pn2.getRow() + 0.5f),
				new ResultPoint(pn3.getColumn() - 0.5f, pn3.getRow() + 0.5f),
				new ResultPoint(pn4.getColumn() - 0.5f, pn4.getRow()    - 0.5f)
		};
		// The found ring is grown to the squares just outside the bull's eye: side 7 to 10 for
		// compact, 11 to 14 for full.
		return extendCorners(cornerPoints, (2 * layers) - 3, 2 * layers);
	}

	/**
	 * Size of the symbol in modules.
	 *
	 * @return the size in modules
	 */
	private int getDimension() {
		if (compact) {
			// For example, compact with 1 layer gives 15, full with 4 gives 31, full with 5 gives
			// 37 and full with 12 gives 67, counting 2 extra modules per step in the last term.
			return 4 * nbLayers + 11;
		}
		if (nbLayers <= 4) {
			return 4 * nbLayers + 15;
		}
		return 4 * nbLayers + 2*((2*nbLayers + 6)/15)  + 15;
	}

	/**
	 * Moves diagonally from the starting point while the color stays the same,
	 * then as far as possible along the columns and then along the rows.
	 *
	 * @param from starting grid position
	 * @param col the color to follow
	 * @param colInc column step
	 * @param rowInc row step
	 * @return a {@link GridPoint} which is the last position found with the given color
	 */
	private GridPoint scanUntilChange(GridPoint from, boolean col, final int colInc, final int rowInc) {
		// The start point itself is skipped; the scan begins one step away.
		int c = from.getColumn() + colInc;
		int r = from.getRow() + rowInc;

		while(isInside(c, r) && image.get(c, r) == col) {
			c += colInc;
			r += rowInc;
		}
		// Step back to the last pixel that still had the color.
		c -= colInc;
		r -= rowInc;

		while(isInside(c, r) && image.get(c, r) == col) {
			c += colInc;
		}
		c -= colInc;

		while(isInside(c, r) && image.get(c, r) == col) {
			r += rowInc;
		}
		r -= rowInc;

		return new GridPoint(c, r);
	}

	/**
	 * Gets a {@link GridPoint} which should be the center of the Aztec bulls-eye.
	 *
	 * @return the center grid point
	 */
	private GridPoint getMatrixCenter() {
		ResultPoint pointA, pointB, pointC, pointD;

		// Look for a rectangle around the center of the image
		try {			
			// The first attempt searches the whole image.
			ResultPoint[] cornerPoints = new RectangleDetector(image).detect();
			pointA = cornerPoints[0];
			pointB = cornerPoints[1];
			pointC = cornerPoints[2];
			pointD = cornerPoints[3];

		} catch (NotFoundException ignored) {
			// No rectangle found, search for the bull's eye from the image center instead
			int cx = image.getWidth() / 2;
			int cy = image.getHeight() / 2;

			// The fallback starts 7 pixels diagonally from the image center and follows white
			// pixels.
			pointA = scanUntilChange(new GridPoint(cx + 7, cy - 7), false, 1, -1).toResultPoint();
			pointB = scanUntilChange(new GridPoint(cx + 7, cy + 7), false, 1, 1).toResultPoint();
			pointC = scanUntilChange(new GridPoint(cx - 7, cy + 7), false, -1, 1).toResultPoint();
			pointD = scanUntilChange(new GridPoint(cx - 7, cy - 7), false, -1, -1).toResultPoint();
		}

		// The center estimate is the rounded mean of the four corners.
		int cx = MathUtils.round((pointA.getX() + pointD.getX() + pointB.getX() + pointC.getX()) / 4.0f);
		int cy = MathUtils.round((pointA.getY() + pointD.getY() + pointB.getY() + pointC.getY()) / 4.0f);

		try {
			// A second detection around the first estimate refines the center.
			ResultPoint[] cornerPoints = new RectangleDetector(image, 15, cx, cy).detect();
			pointA = cornerPoints[0];
			pointB = cornerPoints[1];
			pointC = cornerPoints[2];
			pointD = cornerPoints[3];

		} catch (NotFoundException ignored) {
			// No rectangle found, search for the bull's eye from the estimated center instead
			pointA = scanUntilChange(new GridPoint(cx + 7, cy - 7), false, 1, -1).toResultPoint();
			pointB = scanUntilChange(new GridPoint(cx + 7, cy + 7), false, 1, 1).toResultPoint();
			pointC = scanUntilChange(new GridPoint(cx - 7, cy + 7), false, -1, 1).toResultPoint();
			pointD = scanUntilChange(new GridPoint(cx - 7, cy - 7), false, -1, -1).toResultPoint();
		}

		cx = MathUtils.round((pointA.getX() + pointD.getX() + pointB.getX() + pointC.getX()) / 4.0f);
		cy = MathUtils.round((pointA.getY() + pointD.getY() + pointB.getY() + pointC.getY()) / 4.0f);

		return new GridPoint(cx, cy);
	}

	private boolean isInside(int c, int r) {
		return c >= 0 && c < image.getWidth() && r >= 0 && r < image.getHeight();
	}
	private boolean isInsideImage(ResultPoint p) {
		int x = MathUtils.round(p.getX());
		int y = MathUtils.round(p.getY());
		return isInside(x, y);
	}


	/**
	 * Integer [column, row] position of a pixel in the image.
	 */
	static final class GridPoint {
		/**
		 * Immutable integer pixel position.
		 */
		private final int column;
		private final int row;

		GridPoint(int column, int row) {
			this.column = column;
			this.row = row;
		}

		int getColumn() {
			return column;
		}

		int getRow() {
			return row;
		}

		ResultPoint toResultPoint() {
			return new ResultPoint(getColumn(), getRow());
		}

		@Override
		public String toString() {
			return "<" + column + ' ' + row + '>';
		}
	}
}

package app.barcode;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

/**
 *
 * <p>This class attempts to find a rectangular bounding box of a barcode in a (pure) black and white
 * image.
 */
public final class RectangleDetector {

  private static final int INIT_SIZE = 10;
  private static final int CORR = 1;

  private final BitMatrix image;
  private final int height;
  private final int width;
  private final int leftInit;
  private final int rightInit;
  private final int downInit;
  private final int upInit;

  /**
   * @param image barcode image to find a rectangle in
   */
  public RectangleDetector(BitMatrix image) throws NotFoundException {
    // Starts from a 10-pixel box around the image centre.
    this(image, INIT_SIZE, image.getWidth() / 2, image.getHeight() / 2);
  }

  /**
   * @param image barcode image to find a rectangle in
   * @param initSize initial size of search area around center
   * @param x center x to start search
   * @param y center y to start search
   * @throws NotFoundException if image is too small to accommodate {@code initSize}
   */
  public RectangleDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // Example: initSize 10 and x 50 give leftInit 45 and rightInit 55, so the start box is
    // initSize + 1 pixels wide and must lie wholly inside the image.
    int halfsize = initSize / 2;
    leftInit = x - halfsize;
    rightInit = x + halfsize;
    upInit =y - halfsize;
    downInit = y + halfsize;
    if (upInit < 0 || leftInit < 0 || downInit >= height || rightInit >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Detects a rectangular region that likely contains a barcode.
   *
   * @return {@link ResultPoint}[] with the four corners of the region
   * @throws NotFoundException if no such region is found
   */
  public ResultPoint[] detect() throws NotFoundException {
    int left = leftInit;
    int right = rightInit;
    int up =upInit;
    int down = downInit;
    boolean sizeExceeded = false;
    boolean aBlackPointFoundOnBorder = true;
    boolean atLeastOneBlackPointFoundOnBorder = false;
    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;

    // Each pass pushes the four sides outward in a fixed order: right, bottom, left, top. Each
    // side uses the others' current extent. Passes repeat until one finds no black on any border.
    while (aBlackPointFoundOnBorder) {

      aBlackPointFoundOnBorder = false;

      // .....
      // .   |
      // .....
      boolean rightBorderNotWhite = true;
      // Until this side has met its first black pixel it keeps moving through white. After that it
      // stops at the first all-white border line.
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
        rightBorderNotWhite = containsBlackPoint(up, down, right, false);
        if (rightBorderNotWhite) {
          right++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnRight = true;
        }else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
        
      }

      // Hitting the image edge means the region could not be enclosed. Any side doing so ends
      // detection with a failure.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      // .....
      // .   .
      // .___.
      boolean bottomBorderNotWhite = true;
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && down < height) {
        bottomBorderNotWhite = containsBlackPoint(left, right, down, true);
        if (bottomBorderNotWhite) {
          down++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnBottom = true;
        }else if(!atLeastOneBlackPointFoundOnBottom){
            down++;
        }
      }

      if (down >= height) {
        sizeExceeded = true;
        break;
      }

      // .....
      // |   .
      // .....
      boolean leftBorderNotWhite = true;
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = containsBlackPoint(up, down, left, false);
        if (leftBorderNotWhite) {
          left--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnLeft = true;
        }else if(!atLeastOneBlackPointFoundOnLeft){
            left--;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      // .___.
      // .   .
      // .....
      boolean upBorderNotWhite = true;
      while ((upBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && up >= 0) {
        upBorderNotWhite = containsBlackPoint(left, right, up, true);
        if (upBorderNotWhite) {
          up--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnTop = true;
        }else if(!atLeastOneBlackPointFoundOnTop){
            up--;
        }
      }

      if (up < 0) {
        sizeExceeded = true;
        break;
      }

      if (aBlackPointFoundOnBorder) {
        atLeastOneBlackPointFoundOnBorder = true;
      }

    }

    // Succeeds only if every side stopped inside the image and black was met at least once.
    if (!sizeExceeded && atLeastOneBlackPointFoundOnBorder) {

      // The box width bounds how far inward each corner scan may go.
      int maxSize = right - left;

      ResultPoint z = null;
      // bottom-left corner
      for (int i = 1; i < maxSize; i++) {
        z = findBlackPoint(left, down - i, left + i, down);
        if (z != null) {
          break;
        }
      }

      if (z == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint t = null;
      // top-left corner
      for (int i = 1; i < maxSize; i++) {
         t = findBlackPoint(left, up + i, left + i, up);
         if (t != null) {
            break;
         }
      }

      if (t == null) {
         throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint x = null;
      // top-right corner
      for (int i = 1; i < maxSize; i++) {
         x = findBlackPoint(right, up + i, right - i, up);
         if (x != null) {
            break;
         }
      }

      if (x == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint y = null;
      // bottom-right corner
      for (int i = 1; i < maxSize; i++) {
         y = findBlackPoint(right, down - i, right - i, down);
         if (y != null) {
            break;
         }
      }

      if (y == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      // Corners go in as bottom-right, bottom-left, top-right, top-left to the parameters down,
      // left, up, right.
      return expandCorners(y,z,x,t);

    }

    throw NotFoundException.getNotFoundInstance();

  }
  
  /**
   * Shifts each corner by CORR pixels. The direction depends on which half of the image the
   * bottom-right point lies in. Output order is top-left, bottom-left, top-right, bottom-right.
   */
  private ResultPoint[] expandCorners(ResultPoint down, ResultPoint left, ResultPoint up, ResultPoint right){
         float corrX = CORR;
         float corrY = CORR;
         float downXCoord = down.getX();
         float downYCoord = down.getY();
         float leftXCoord = left.getX();
         float leftYCoord = left.getY();
         float upXCoord = up.getX();
         float upYCoord = up.getY();
         float rightXCoord = right.getX();
         float rightYCoord = right.getY();
         
         //Check whether the barcode is rotated clock wise or anti clock wise
         if(downXCoord < (this.width / 2.0f)){
             return new ResultPoint[]{
                    new ResultPoint(rightXCoord - corrX,rightYCoord + corrY),
                    new ResultPoint(leftXCoord + corrX,leftYCoord + corrY),
                    new ResultPoint(upXCoord - corrX,upYCoord - corrY),
                    new ResultPoint(downXCoord + corrX,downYCoord - corrY)};
         }
         else{
             return new ResultPoint[]{
                    new ResultPoint(rightXCoord + corrX,rightYCoord + corrY),
                    new ResultPoint(leftXCoord + corrX,leftYCoord - corrY),
                    new ResultPoint(upXCoord - corrX,upYCoord + corrY),
                    new ResultPoint(downXCoord - corrX,downYCoord - corrY)};
         }
  }

  /**
   * @param a start of the range to scan
   * @param b end of the range to scan
   * @param fixed value of fixed coordinate (row if horizontal)
   * @param horizontal if true, {@code fixed} means a row to scan
   * 
   * @return true if a black point was found in the range
   */
  private boolean containsBlackPoint(int a, int b, int fixed, boolean horizontal) {

    // Both ends of the range are inclusive.
    if (horizontal) {
      for (int x = a; x <= b; x++) {
        if (image.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = a; y <= b; y++) {
        if (image.get(fixed, y)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Walks the line between two points and returns the first black point on it, or null.
   */
  private ResultPoint findBlackPoint(float x1, float y1, float x2, float y2) {
      float distance = MathUtils.distance(x1, y1, x2, y2);
      // The end point is never sampled, and a distance below 0.5 gives zero iterations and null.
      // Example: (10,20) to (11,19) has distance 1.41, so only (10,20) is checked.
      int iterations = MathUtils.round(distance);
      float xStep = (x2 - x1) / iterations;
      float yStep = (y2 - y1) / iterations;
      for (int i = 0; i < iterations; i++) {
         int roundedX = MathUtils.round(i * xStep + x1);
         int roundedY = MathUtils.round(i * yStep + y1);
         if (image.get(roundedX, roundedY)) {
             return new ResultPoint(roundedX, roundedY);
         }
      }
      return null;
  }
}

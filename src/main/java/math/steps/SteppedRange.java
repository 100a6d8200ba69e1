/*
 * Integer step arithmetic built on a floor modulus.
 */
package math.steps;

public abstract class SteppedRange {
    /**
     * With a positive step and value below min, the result is min minus the gap to value's
     * residue; value 3, min 10, step 4 gives 7. A negative step mirrors upward; value 15, min 10,
     * step -4 gives 11. Otherwise the result is min.
     */
    public static final int roundToStep(int value, int min, int step) {
        if (step > 0) {
            return value < min ? min - stepDistance(min, value, step) : min;
        } else if (step < 0) {
            return value > min ? min + stepDistance(value, min, -step) : min;
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    private static final int stepDistance(int from, int to, int step) {
        int distance = floorMod(from, step) - floorMod(to, step);
        return floorMod(distance, step);
    }

    /**
     * The result stays non-negative; for example, floorMod(-1, 4) gives -1, then adds 4 to return
     * 3.
     */
    private static final int floorMod(int value, int divisor) {
        int division = value % divisor;
        return division < 0 ? division + divisor : division;
    }
}

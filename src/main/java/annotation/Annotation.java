/*
 * Turns a value into a whole percentage of a total, rounding to nearest and guarding against a
 * zero total.
 */
package annotation;

/** Annotation coordinates, given as percentages of the image size. */
public abstract class Annotation {

	/** value as a whole percentage of total, such as 25 for 50 of 200; 0 when total is 0. */
	public static int percentOf(int value, int total) {
		if (total == 0) return 0;
		// Floats keep the fraction until the rounding: 1 of 3 gives 33.33 and then 33, where
		// integer division would give 0.
		return Math.round(value * 100f / total);
	}
}

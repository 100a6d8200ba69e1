/*
 * Holds three color resource identifiers as compile-time integer constants.
 */
package res.ids;

public abstract class ColorIds {
	public static final int color0 = 2131099800;
	public static final int color1 = 2131099801;
	public static final int color2 = 2131099802;
}

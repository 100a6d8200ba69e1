/*
 * Holds one attribute identifier as a compile-time integer constant.
 */
package res.ids;

public abstract class AttrIds {
	public static final int styleRes = 2130904002;
}

/*
 * Groups three fixed int identifiers under theme names as constants.
 */
package app.resources4;

public abstract class StyleIds {

    public static final int themeDefault = 2131821090;

    public static final int themeDialog = 2131821102;

    public static final int themeAlert = 2131821103;
}

/*
 * Holds a single static int constant in an abstract class with no other members.
 */
package app.resources3;

public abstract class DrawableIds {

    public static final int markerIcon = 2131231307;
}

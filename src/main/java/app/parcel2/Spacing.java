/*
 * Immutable holder of four spacing values; top and bottom are ints while left and right are
 * floats.
 */
package app.parcel2;

/**
 * The four values ParcelableSpacingCreator reads from a parcel, in the order top, left, right,
 * bottom.
 */
public final class Spacing {
    public final int top;
    public final float left;
    public final float right;
    public final int bottom;

    public Spacing(int top, float left, float right, int bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }
}

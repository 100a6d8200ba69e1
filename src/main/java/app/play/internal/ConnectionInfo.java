/*
 * Immutable holder of nine connection values: three int codes first, then start and end times as
 * longs, two strings and two more ints.
 */
package app.play.internal;

/**
 * The record ConnectionInfoCreator reads from a parcel; fields in the order of its constructor
 * arguments (parcel ids 1 to 9).
 */
public final class ConnectionInfo {
    public final int key;
    public final int resultCode;
    public final int statusCode;
    public final long startTime;
    public final long endTime;
    public final String name;
    public final String label;
    public final int serviceCode;
    public final int elapsed;

    /**
     * Arguments are stored in the order given with no checks, so callers must pass them in the
     * parcel order.
     */
    public ConnectionInfo(int key, int resultCode, int statusCode, long startTime, long endTime, String name,
            String label, int serviceCode, int elapsed) {
        this.key = key;
        this.resultCode = resultCode;
        this.statusCode = statusCode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.label = label;
        this.serviceCode = serviceCode;
        this.elapsed = elapsed;
    }
}

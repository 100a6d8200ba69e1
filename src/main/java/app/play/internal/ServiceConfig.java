/*
 * Immutable holder of one service configuration: an int version, two boolean flags and two int
 * settings.
 */
package app.play.internal;

/**
 * The record ServiceConfigCreator reads from a parcel: version, two flags, interval and limit
 * (parcel ids 1 to 5).
 */
public final class ServiceConfig {
    public final int version;
    public final boolean primaryEnabled;
    public final boolean secondaryEnabled;
    public final int interval;
    public final int limit;

    /**
     * Each argument is stored as given; no range checks are made on interval or limit.
     */
    public ServiceConfig(int version, boolean primaryEnabled, boolean secondaryEnabled, int interval, int limit) {
        this.version = version;
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        this.interval = interval;
        this.limit = limit;
    }
}

package app.play.internal;

import android.os.IInterface;

/**
 * Binder interface with two calls, getVersion and getAvailableFeatures.
 */
public interface ServiceInfoProvider extends IInterface {
    int getVersion();
    h1.b_2 getAvailableFeatures();
}

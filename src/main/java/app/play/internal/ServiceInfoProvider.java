/*
 * A binder interface that exposes a version number and a wrapped object of available features.
 */
package app.play.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ServiceInfoProvider extends IInterface {
    int getVersion();
    IObjectWrapper getAvailableFeatures();
}

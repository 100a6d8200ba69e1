/*
 * Client-side proxy for IGmsServiceBroker. getService writes the interface token, the callback
 * binder and an optional request into a parcel, sends it as transaction 46 over the wrapped
 * binder, and rethrows any exception the remote side reported.
 */
package app.play.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

final class GmsServiceBrokerProxy implements IGmsServiceBroker {
    private final IBinder binder;

    GmsServiceBrokerProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    @Override
    public final void getService(IGmsCallbacks callback, GetServiceRequest req) {
        try {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
                _data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // A leading 1 or 0 tells the receiver whether a request object follows, so a null
                // request is sent as the 0 flag alone.
                if(req != null) {
                    _data.writeInt(1);
                    req.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }

                this.binder.transact(46, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

    // passes checked exceptions on unchanged without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

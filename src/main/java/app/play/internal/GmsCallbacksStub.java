/*
 * Receives IGmsCallbacks binder transactions and turns each into a call on this object. It reads
 * the arguments in the order the caller wrote them, checks that nothing is left over, runs the
 * matching method and then writes an empty success reply. Subclasses supply the three callback
 * bodies.
 */
package app.play.internal;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.zzb;
import com.google.android.gms.internal.common.zzc;

/**
 * Binder stub for the IGmsCallbacks descriptor; transaction codes 1, 2 and 3 go to onPostInitComplete,
 * zza(int, Bundle) and zza(int, IBinder, zzb).
 */
public abstract class GmsCallbacksStub extends com.google.android.gms.internal.common.zzb implements IGmsCallbacks {
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Unknown codes return false without writing a reply; known codes return true.
        switch(code) {
            case 1:
                int resultCode = data.readInt();
                IBinder binder = data.readStrongBinder();
                Bundle bundle = zzc.zza(data, Bundle.CREATOR);
                // The check runs before the callback, so a malformed call throws
                // BadParcelableException and the callback never runs.
                enforceNoDataAvail(data);
                this.onPostInitComplete(resultCode, binder, bundle);
                break;
            case 2:
                resultCode = data.readInt();
                Bundle result = zzc.zza(data, Bundle.CREATOR);
                enforceNoDataAvail(data);
                this.zza(resultCode, result);
                break;
            case 3:
                resultCode = data.readInt();
                IBinder serviceBinder = data.readStrongBinder();
                zzb info = zzc.zza(data, zzb.CREATOR);
                enforceNoDataAvail(data);
                this.zza(resultCode, serviceBinder, info);
                break;

            default:
                return false;
        }

        // This is written only after the callback returns, so an exception thrown by the callback
        // propagates instead of producing a success reply.
        reply.writeNoException();
        return true;
    }

    // Each call's arguments must be the whole parcel: unread data left after them is refused.
    private static void enforceNoDataAvail(Parcel data) {
        int unread = data.dataAvail();
        if(unread > 0) {
            throw new BadParcelableException("unread parcel data: " + unread + " bytes");
        }
    }
}

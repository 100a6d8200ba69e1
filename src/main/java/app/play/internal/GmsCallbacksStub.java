package app.play.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Binder stub for the IGmsCallbacks descriptor; transaction codes 1, 2 and 3 go to n1, u0 and w0.
 */
public abstract class GmsCallbacksStub extends s1.b_2 implements l_2 {
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean o1(int code, Parcel data, Parcel reply, int flags) {
        switch(code) {
            case 1:
                // Arguments are read in the order the caller writes them; reordering any read
                // breaks the wire format.
                int resultCode = data.readInt();
                IBinder binder = data.readStrongBinder();
                Bundle bundle = (Bundle) s1.c_2.a(data, Bundle.CREATOR);
                s1.c_2.b(data);
                this.n1(resultCode, binder, bundle);
                break;
            case 2:
                resultCode = data.readInt();
                Bundle result = (Bundle) s1.c_2.a(data, Bundle.CREATOR);
                s1.c_2.b(data);
                this.u0(resultCode, result);
                break;
            case 3:
                resultCode = data.readInt();
                IBinder serviceBinder = data.readStrongBinder();
                g0_2 info = (g0_2) s1.c_2.a(data, g0_2.CREATOR);
                s1.c_2.b(data);
                this.w0(resultCode, serviceBinder, info);
                break;

            default:
                // Unknown codes return false without writing a reply.
                return false;
        }

        // Only handled codes get writeNoException.
        reply.writeNoException();
        return true;
    }
}

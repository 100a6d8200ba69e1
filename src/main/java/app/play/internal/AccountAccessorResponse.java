/*
 * Carries a connection result and an optional account accessor binder across a parcel as
 * SafeParcel fields 1 to 5, which AccountAccessorResponseCreator reads back. The two boolean flags
 * travel in the parcel but have no getters here and play no part in equality.
 */
package app.play.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountAccessorResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountAccessorResponse> CREATOR = new AccountAccessorResponseCreator();


    private final boolean allowAccountAccess;
    private final boolean saveDefaultAccount;
    /**
     * Kept as a raw IBinder; getAccountAccessor wraps it on each call.
     */
    final IBinder binder;
    private final ConnectionResult connectionResult;
    final int versionCode;

    AccountAccessorResponse(int versionCode, IBinder binder, ConnectionResult connectionResult, boolean allowAccountAccess, boolean saveDefaultAccount) {
        this.versionCode = versionCode;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.allowAccountAccess = allowAccountAccess;
        this.saveDefaultAccount = saveDefaultAccount;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final IAccountAccessor getAccountAccessor() {
        // asInterface returns a local object when the binder lives in this process and a proxy
        // otherwise; a null binder gives a null accessor.
        return this.binder == null ? null : IAccountAccessor.Stub.asInterface(this.binder);
    }

    @Override
    public final boolean equals(Object other) {
        if(other == null) {
            return false;
        } else if(this == other) {
            return true;
        } else if(!(other instanceof AccountAccessorResponse)) {
            return false;
        } else {
            AccountAccessorResponse accountAccessorResponse = (AccountAccessorResponse)other;
            // Only the connection result and the wrapped accessors are compared, so versionCode
            // and both flags are ignored. connectionResult must be non-null here, because its
            // equals is called directly.
            return this.connectionResult.equals(accountAccessorResponse.connectionResult) && Objects.equal(this.getAccountAccessor(), accountAccessorResponse.getAccountAccessor());
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from beginObjectHeader is passed to finishObjectHeader to close the block; every field is written in between.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        // The final false omits the field when the binder is null, so the reader keeps its null
        // default.
        SafeParcelWriter.writeIBinder(parcel, 2, this.binder, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.connectionResult, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 4, this.allowAccountAccess);
        SafeParcelWriter.writeBoolean(parcel, 5, this.saveDefaultAccount);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

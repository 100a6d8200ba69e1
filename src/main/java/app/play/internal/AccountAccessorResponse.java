package app.play.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable response holding a binder, a connection result and two flags. Field ids 1 to 5 must
 * match AccountAccessorResponseCreator.
 */
public final class AccountAccessorResponse extends a1.a_2 {
    public static final Parcelable.Creator<AccountAccessorResponse> CREATOR = new AccountAccessorResponseCreator();


    private final boolean allowAccountAccess;
    private final boolean saveDefaultAccount;
    final IBinder binder;
    private final U0.a_2 connectionResult;
    final int versionCode;

    AccountAccessorResponse(int versionCode, IBinder binder, U0.a_2 connectionResult, boolean allowAccountAccess, boolean saveDefaultAccount) {
        this.versionCode = versionCode;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.allowAccountAccess = allowAccountAccess;
        this.saveDefaultAccount = saveDefaultAccount;
    }

    public final U0.a_2 getConnectionResult() {
        return this.connectionResult;
    }

    public final k_2 getAccountAccessor() {
        IBinder accountAccessorBinder = this.binder;
        // A null binder gives null instead of an accessor.
        return accountAccessorBinder == null ? null : k_2.a_2.p1(accountAccessorBinder);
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
            // connectionResult must be non-null here, or equals throws NullPointerException.
            return this.connectionResult.equals(accountAccessorResponse.connectionResult) && o_2.a(this.getAccountAccessor(), accountAccessorResponse.getAccountAccessor());
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from a is passed to b to close the block; every field is written in between.
        int start = a1.c_2.a(parcel);
        a1.c_2.n(parcel, 1, this.versionCode);
        a1.c_2.m(parcel, 2, this.binder, false);
        a1.c_2.t(parcel, 3, this.connectionResult, flags, false);
        a1.c_2.c(parcel, 4, this.allowAccountAccess);
        a1.c_2.c(parcel, 5, this.saveDefaultAccount);
        a1.c_2.b(parcel, start);
    }
}

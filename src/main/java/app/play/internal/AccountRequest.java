/*
 * Packs an account, a session id and a sign-in account into SafeParcel fields 1 to 4 for
 * AccountRequestCreator to read back.
 */
package app.play.internal;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class AccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
    private final GoogleSignInAccount signInAccount;
    private final int sessionId;
    private final Account account;
    /**
     * Written as field 1 so the reader gets the layout version; the public constructor fixes it at
     * 2.
     */
    final int versionCode;

    AccountRequest(int versionCode, Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this.versionCode = versionCode;
        this.account = account;
        this.sessionId = sessionId;
        this.signInAccount = signInAccount;
    }

    /**
     * Public callers cannot choose the version. Only the package-private constructor, which the
     * creator uses, takes it from the parcel.
     */
    public AccountRequest(Account account, int sessionId, GoogleSignInAccount signInAccount) {
        this(2, account, sessionId, signInAccount);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader opens the block and finishObjectHeader closes it with the value it returned; fields must be written
        // between them.
        int parcelable = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        // Passing false omits the field when account is null, leaving the reader's null default;
        // field 4 works the same way.
        SafeParcelWriter.writeParcelable(parcel, 2, this.account, flags, false);
        SafeParcelWriter.writeInt(parcel, 3, this.sessionId);
        SafeParcelWriter.writeParcelable(parcel, 4, this.signInAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, parcelable);
    }
}

package app.play.internal;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Reads an AccountRequest back from its parcel block, mapping field ids 1 to 4 to the version,
 * account, session id and sign-in account.
 */
public final class AccountRequestCreator implements Parcelable.Creator {
    public AccountRequestCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // A field missing from the parcel keeps these defaults; for example, a parcel without
        // field 2 gives a request whose account is null.
        int versionCode = 0;
        Account account = null;
        int sessionId = 0;
        GoogleSignInAccount signInAccount = null;
        // Validating the header first yields the end position that bounds the loop; fields are
        // then taken in whatever order they were written.
        int end = SafeParcelReader.validateObjectHeader(parcel);

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
            case 1:
                versionCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 2:
                account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                break;
            case 3:
                sessionId = SafeParcelReader.readInt(parcel, header);
                break;
            case 4:
                signInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                break;
            default:
                // An unknown id is skipped by its recorded length instead of failing the whole
                // read.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountRequest(versionCode, account, sessionId, signInAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountRequest[size];
    }
}

/*
 * Adapts a GoogleApiClient.OnConnectionFailedListener to the base client's failure listener type,
 * handing each ConnectionResult straight to the delegate.
 */
package app.play.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionFailedAdapter implements BaseGmsClient.BaseOnConnectionFailedListener {
    final GoogleApiClient.OnConnectionFailedListener delegate;

    ConnectionFailedAdapter(GoogleApiClient.OnConnectionFailedListener delegate) {
        // The delegate is not null-checked, so a null one throws when a failure is reported.
        this.delegate = delegate;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.delegate.onConnectionFailed(connectionResult);
    }
}

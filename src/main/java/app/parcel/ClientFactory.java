/*
 * Supplies the API client: each buildClient call creates a new RemoteClient from the context,
 * looper, settings and both connection listeners, and the options argument goes unused.
 */
package app.parcel;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import clients.RemoteClient;

final class ClientFactory extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
    return new RemoteClient(context, looper, settings, callbacks, listener);
  }
}

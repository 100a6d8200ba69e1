package app.parcel;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ServiceApi;
import clientconfig.ClientSettings;
import clients.RemoteClient;

final class ClientFactory extends ServiceApi.ClientBuilder {
  @Override
  public final ServiceApi.Client createClient(Context context, Looper looper, ClientSettings settings, Object options, ApiConnection.ConnectionCallbacks callbacks, ApiConnection.ConnectionFailedListener listener) {
    return new RemoteClient(context, looper, settings, callbacks, listener);
  }
}

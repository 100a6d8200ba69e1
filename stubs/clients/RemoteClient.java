// Stand-in for the client of a Play services API that isn't served (the one app.parcel.ClientFactory
// builds). The service isn't on the device: connecting reports API_UNAVAILABLE and it never connects.
package clients;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class RemoteClient implements Api.Client {
	public RemoteClient(Context context, Looper looper, ClientSettings settings, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
	}

	@Override
	public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
		// Fails at once without binding to any service, and the callbacks given to the constructor
		// are ignored; a real Play services client binds to its service here and reports the
		// result of that binding.
		callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
	}

	@Override
	public void disconnect() {
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
	}

	@Override
	public boolean requiresSignIn() {
		return false;
	}

	@Override
	public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
		callbacks.onSignOutComplete();
	}

	@Override
	public boolean requiresAccount() {
		return false;
	}

	@Override
	public boolean requiresGooglePlayServices() {
		return false;
	}

	@Override
	public boolean providesSignIn() {
		return false;
	}

	@Override
	public Intent getSignInIntent() {
		return null;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
	}

	@Override
	public IBinder getServiceBrokerBinder() {
		return null;
	}

	@Override
	public Feature[] getRequiredFeatures() {
		return new Feature[0];
	}

	@Override
	public String getEndpointPackageName() {
		return GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE;
	}

	@Override
	public int getMinApkVersion() {
		return 0;
	}

	@Override
	public Feature[] getAvailableFeatures() {
		return new Feature[0];
	}
}

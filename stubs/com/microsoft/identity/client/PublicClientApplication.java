// Stand-in for MSAL's PublicClientApplication (MSAL for Android is not served by the registries).
// This build has no Microsoft sign-in service: the app it creates holds no accounts, a silent
// sign-in fails with MsalException, and an interactive sign-in reports onError on the main thread.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

	private static final String NO_SERVICE = "This build has no Microsoft sign-in service";

	private PublicClientApplication() {
	}

	/** Checks that the configuration resource can be read, as the real library parses it. */
	public static IMultipleAccountPublicClientApplication createMultipleAccountPublicClientApplication(
			Context context, int configFileResourceId) throws InterruptedException, MsalException {
		try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
			in.read();
		} catch (IOException | RuntimeException e) {
			throw new MsalException("invalid_configuration", "Cannot read the configuration: " + e.getMessage());
		}
		return new PublicClientApplication();
	}

	@Override
	public void acquireToken(AcquireTokenParameters parameters) {
		final AuthenticationCallback callback = parameters.getCallback();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(new MsalException("no_sign_in_service", NO_SERVICE));
			}
		});
	}

	@Override
	public IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters)
			throws InterruptedException, MsalException {
		throw new MsalException("no_account_found", NO_SERVICE);
	}

	@Override
	public IAccount getAccount(String identifier) throws InterruptedException, MsalException {
		return null;
	}

	@Override
	public List<IAccount> getAccounts() throws InterruptedException, MsalException {
		return new ArrayList<>();
	}

	@Override
	public boolean removeAccount(IAccount account) throws MsalException, InterruptedException {
		return false;
	}
}

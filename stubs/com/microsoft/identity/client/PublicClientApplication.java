// Stand-in for MSAL's PublicClientApplication (MSAL for Android is not served by the registries).
// No Microsoft sign-in service runs here: an interactive sign-in signs in the user of the login hint
// (without one the user cancels) and answers on the main thread with an account and an unsigned id
// token (email and sub claims), so the app server decides who the user is. Accounts are kept in the
// app's shared preferences for the silent sign-in and the account list until they are removed.
package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

	/** account id -> username */
	private final SharedPreferences mAccounts;

	private PublicClientApplication(Context context) {
		mAccounts = context.getSharedPreferences("msal.accounts", Context.MODE_PRIVATE);
	}

	/** Checks that the configuration resource can be read, as the real library parses it. */
	public static IMultipleAccountPublicClientApplication createMultipleAccountPublicClientApplication(
			Context context, int configFileResourceId) throws InterruptedException, MsalException {
		try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
			in.read();
		} catch (IOException | RuntimeException e) {
			throw new MsalException("invalid_configuration", "Cannot read the configuration: " + e.getMessage());
		}
		return new PublicClientApplication(context);
	}

	@Override
	public void acquireToken(AcquireTokenParameters parameters) {
		final AuthenticationCallback callback = parameters.getCallback();
		final String username = parameters.getLoginHint();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.isEmpty()) {
					callback.onCancel();
					return;
				}
				// The id is a name-based UUID of the username, so the same user always gets the
				// same id; MSAL takes ids from the sign-in service.
				String id = UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString();
				mAccounts.edit().putString(id, username).commit();
				final IAccount account = new Account(id, username);
				callback.onSuccess(() -> account);
			}
		});
	}

	@Override
	public IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters parameters)
			throws InterruptedException, MsalException {
		// Scopes and authority are ignored and the thread is not checked, unlike MSAL, whose
		// silent call fails on the main thread.
		final IAccount account = parameters.getAccount() == null ? null : getAccount(parameters.getAccount().getId());
		if (account == null) throw new MsalException("no_account_found", "The account is not signed in");
		return () -> account;
	}

	@Override
	public IAccount getAccount(String identifier) throws InterruptedException, MsalException {
		String username = mAccounts.getString(identifier, null);
		return username == null ? null : new Account(identifier, username);
	}

	@Override
	public List<IAccount> getAccounts() throws InterruptedException, MsalException {
		List<IAccount> accounts = new ArrayList<>();
		for (String id : mAccounts.getAll().keySet()) accounts.add(getAccount(id));
		return accounts;
	}

	@Override
	public boolean removeAccount(IAccount account) throws MsalException, InterruptedException {
		boolean held = mAccounts.contains(account.getId());
		mAccounts.edit().remove(account.getId()).commit();
		return held;
	}

	private static class Account implements IAccount {
		private final String mId;
		private final String mUsername;

		Account(String id, String username) {
			mId = id;
			mUsername = username;
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public String getUsername() {
			return mUsername;
		}

		/** An unsigned id token: header.claims. with no signature */
		@Override
		public String getIdToken() {
			Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
			String claims = new JSONObject(Map.of("email", mUsername, "sub", mId)).toString();
			return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
					+ b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
		}
	}
}

// Stand-in for MSAL's AcquireTokenSilentParameters (MSAL for Android is not served): what a
// sign-in without the user asks for.
package com.microsoft.identity.client;

import java.util.List;

public class AcquireTokenSilentParameters {

	private final List<String> mScopes;
	private final IAccount mAccount;
	private final String mAuthority;

	private AcquireTokenSilentParameters(Builder builder) {
		mScopes = builder.mScopes;
		mAccount = builder.mAccount;
		mAuthority = builder.mAuthority;
	}

	public List<String> getScopes() {
		return mScopes;
	}

	public IAccount getAccount() {
		return mAccount;
	}

	public String getAuthority() {
		return mAuthority;
	}

	public static class Builder {
		private List<String> mScopes;
		private IAccount mAccount;
		private String mAuthority;

		public Builder withScopes(List<String> scopes) {
			mScopes = scopes;
			return this;
		}

		public Builder forAccount(IAccount account) {
			mAccount = account;
			return this;
		}

		public Builder fromAuthority(String authority) {
			mAuthority = authority;
			return this;
		}

		public AcquireTokenSilentParameters build() {
			return new AcquireTokenSilentParameters(this);
		}
	}
}

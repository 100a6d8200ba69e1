// Stand-in for MSAL's AcquireTokenParameters (MSAL for Android is not served): what an
// interactive sign-in asks for.
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public class AcquireTokenParameters {

	private final Activity mActivity;
	private final List<String> mScopes;
	private final String mLoginHint;
	private final Prompt mPrompt;
	private final AuthenticationCallback mCallback;

	private AcquireTokenParameters(Builder builder) {
		mActivity = builder.mActivity;
		mScopes = builder.mScopes;
		mLoginHint = builder.mLoginHint;
		mPrompt = builder.mPrompt;
		mCallback = builder.mCallback;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public List<String> getScopes() {
		return mScopes;
	}

	public String getLoginHint() {
		return mLoginHint;
	}

	public Prompt getPrompt() {
		return mPrompt;
	}

	public AuthenticationCallback getCallback() {
		return mCallback;
	}

	public static class Builder {
		private Activity mActivity;
		private List<String> mScopes;
		private String mLoginHint;
		private Prompt mPrompt;
		private AuthenticationCallback mCallback;

		public Builder startAuthorizationFromActivity(Activity activity) {
			mActivity = activity;
			return this;
		}

		public Builder withScopes(List<String> scopes) {
			mScopes = scopes;
			return this;
		}

		public Builder withLoginHint(String loginHint) {
			mLoginHint = loginHint;
			return this;
		}

		public Builder withPrompt(Prompt prompt) {
			mPrompt = prompt;
			return this;
		}

		public Builder withCallback(AuthenticationCallback callback) {
			mCallback = callback;
			return this;
		}

		public AcquireTokenParameters build() {
			return new AcquireTokenParameters(this);
		}
	}
}

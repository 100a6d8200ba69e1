// Stand-in for MSAL's Prompt (MSAL for Android is not served): how the sign-in page asks the user.
package com.microsoft.identity.client;

public enum Prompt {
	SELECT_ACCOUNT, LOGIN, CONSENT, WHEN_REQUIRED
}

// Stand-in for MSAL's IAuthenticationResult (MSAL for Android is not served).
package com.microsoft.identity.client;

public interface IAuthenticationResult {

	IAccount getAccount();
}

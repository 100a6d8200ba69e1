// Stand-in for MSAL's IMultipleAccountPublicClientApplication (MSAL for Android is not served).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication {

	void acquireToken(AcquireTokenParameters acquireTokenParameters);

	IAuthenticationResult acquireTokenSilent(AcquireTokenSilentParameters acquireTokenSilentParameters)
			throws InterruptedException, MsalException;

	IAccount getAccount(String identifier) throws InterruptedException, MsalException;

	List<IAccount> getAccounts() throws InterruptedException, MsalException;

	boolean removeAccount(IAccount account) throws MsalException, InterruptedException;
}

// Stand-in for MSAL's IAccount (MSAL for Android is not served): a signed-in account.
package com.microsoft.identity.client;

public interface IAccount {

	String getId();

	String getUsername();

	String getIdToken();
}

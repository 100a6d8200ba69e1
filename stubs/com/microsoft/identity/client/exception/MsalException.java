// Stand-in for MSAL's MsalException (MSAL for Android is not served by the registries).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

	private final String mErrorCode;

	public MsalException(String errorCode, String errorMessage) {
		super(errorMessage);
		mErrorCode = errorCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}
}

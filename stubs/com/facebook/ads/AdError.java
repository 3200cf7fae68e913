// Stand-in for Audience Network's AdError (the SDK is not available here): a code and a message.
package com.facebook.ads;

public class AdError {
	public static final int NO_FILL_ERROR_CODE = 1001;
	public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;

	private final int errorCode;
	private final String errorMessage;

	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

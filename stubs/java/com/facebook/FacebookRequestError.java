// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 3.x request error, with the categories its
// callers act on (retry, reopen the session, ask for permission, or give up with OTHER).
package com.facebook;

public final class FacebookRequestError {

	public static final int INVALID_ERROR_CODE = -1;

	public enum Category {
		AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, PERMISSION, SERVER, THROTTLING, OTHER
	}

	private final int errorCode;
	private final String errorType;
	private final String errorMessage;
	private final Category category;
	private final boolean shouldNotifyUser;

	/** An error made by the app itself: nothing to retry and nothing the service asks to show the user. */
	public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this(errorCode, errorType, errorMessage, Category.OTHER, false);
	}

	FacebookRequestError(int errorCode, String errorType, String errorMessage, Category category,
			boolean shouldNotifyUser) {
		this.errorCode = errorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
		this.category = category;
		this.shouldNotifyUser = shouldNotifyUser;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Category getCategory() {
		return category;
	}

	public boolean shouldNotifyUser() {
		return shouldNotifyUser;
	}

	@Override
	public String toString() {
		return "FacebookRequestError{code: " + errorCode + ", type: " + errorType + ", category: " + category
				+ ", message: " + errorMessage + "}";
	}
}

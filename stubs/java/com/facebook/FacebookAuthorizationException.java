// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a refused sign-in or permission request.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}

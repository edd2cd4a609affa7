// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 4.x access token. Signing in is refused here,
// so there is never a current token.
package com.facebook;

public final class AccessToken {

	private AccessToken() {
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}

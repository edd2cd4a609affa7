// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 4.x result of a successful sign-in. Signing in
// is refused here, so none is ever made.
package com.facebook.login;

public final class LoginResult {

	private LoginResult() {
	}
}

// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 4.x outcome listener of a Facebook request.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}

// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 4.x receiver of sign-in activity results,
// which the host activity forwards to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Returns whether the result belonged to a Facebook request. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

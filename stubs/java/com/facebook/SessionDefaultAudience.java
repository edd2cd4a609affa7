// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 3.x audience of published actions.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}

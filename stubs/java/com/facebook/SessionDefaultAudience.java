// Stand-in for the Facebook SDK 3.x audience of published actions (sign-in service; 4.x has no sessions).
package com.facebook;

public enum SessionDefaultAudience {
	ONLY_ME, FRIENDS, EVERYONE
}

/*
 * Its constructor takes an Android Context, stores nothing and runs no code.
 */
package com.ec.rpc.core;

import android.content.Context;

public class Socail_newtwork {

	public Socail_newtwork(Context context) {
	}
}

// Stand-in for the Metaio AR SDK (engine not rebuilt): the AR camera activity base, without an engine.
package com.metaio.sdk;

import android.app.Activity;

import com.metaio.sdk.jni.IMetaioSDKAndroid;

public abstract class ARViewActivity extends Activity {

	/** Whether the AR engine's native libraries could be loaded: never, in this stand-in. */
	public static boolean loadNativeLibs() {
		return IMetaioSDKAndroid.loadNativeLibs();
	}
}

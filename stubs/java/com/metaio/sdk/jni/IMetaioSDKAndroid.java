// Stand-in for the Metaio AR SDK (engine not rebuilt): its native libraries are never there.
package com.metaio.sdk.jni;

public class IMetaioSDKAndroid {

	/** Loads the AR engine's native libraries; there are none, so this says false. */
	public static boolean loadNativeLibs() {
		return false;
	}
}

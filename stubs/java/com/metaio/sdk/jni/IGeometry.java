// Stand-in for the Metaio AR SDK (engine not rebuilt): anchor flags for screen-anchored geometry.
package com.metaio.sdk.jni;

public class IGeometry {
	public static final int ANCHOR_NONE = 0;
	public static final int ANCHOR_LEFT = 1;
	public static final int ANCHOR_RIGHT = 2;
	public static final int ANCHOR_TOP = 4;
	public static final int ANCHOR_BOTTOM = 8;
}

// Stand-in for the Metaio AR SDK (engine not rebuilt): a 3D vector of floats.
package com.metaio.sdk.jni;

public class Vector3d {
	public float x, y, z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}

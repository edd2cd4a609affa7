package com.ec.rpc.core.IO;

/**
 * The zip handling of the catalogue screens; the same as {@link com.ec.rpc.core.io.ZipManager}.
 */
public class ZipManager extends com.ec.rpc.core.io.ZipManager {

	public ZipManager() {
		super();
	}

	public ZipManager(boolean canCheckMD5) {
		super(canCheckMD5);
	}
}

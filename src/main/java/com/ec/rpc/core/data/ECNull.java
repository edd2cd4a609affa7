package com.ec.rpc.core.data;

/**
 * The placeholder for an empty place of a grid (see ECMatrix).
 */
public final class ECNull {

	private static final ECNull INSTANCE = new ECNull();

	private ECNull() {
	}

	public static ECNull object() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "ECNull";
	}
}

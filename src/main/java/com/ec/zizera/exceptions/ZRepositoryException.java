package com.ec.zizera.exceptions;

/**
 * An app repository (zip package) that failed its checks while being unpacked.
 */
public class ZRepositoryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ZRepositoryException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

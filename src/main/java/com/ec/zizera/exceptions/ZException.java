package com.ec.zizera.exceptions;

/**
 * A framework failure carrying an error code (an ERRORCODE code or an HTTP status code). The
 * message is the one ZErrorMessages gives for the code.
 */
public class ZException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ZException() {
		this(ERRORCODE.DEFAULT_ERROR.getCode());
	}

	public ZException(int code) {
		super(ZErrorMessages.getByCode(code));
		this.code = code;
	}

	public ZException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

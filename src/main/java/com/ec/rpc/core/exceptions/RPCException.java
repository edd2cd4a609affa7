package com.ec.rpc.core.exceptions;

/**
 * Failure of a framework operation, with the error code ({@link ERRORCODE} or an HTTP status)
 * that {@link RPCError} and {@link RPCErrorMessages} work with.
 */
public class RPCException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public RPCException() {
		this(ERRORCODE.DEFAULT_ERROR.getCode());
	}

	public RPCException(int errorCode) {
		super("Error code " + errorCode);
		this.errorCode = errorCode;
	}

	public RPCException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getCode() {
		return errorCode;
	}
}

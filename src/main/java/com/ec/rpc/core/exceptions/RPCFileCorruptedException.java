package com.ec.rpc.core.exceptions;

/**
 * A stored file could not be read or parsed (missing, truncated or not valid JSON).
 */
public class RPCFileCorruptedException extends Exception {

	private static final long serialVersionUID = 1L;

	public RPCFileCorruptedException(String message) {
		super(message);
	}

	public RPCFileCorruptedException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrorCode() {
		return ERRORCODE.FILE_CORRUPTED.getCode();
	}
}

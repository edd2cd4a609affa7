package com.ec.rpc.core.exceptions;

/**
 * A stored file could not be read or parsed (missing, truncated or not valid JSON).
 */
public class RPCFileCorruptedException extends RPCException {

	private static final long serialVersionUID = 1L;

	public RPCFileCorruptedException(String message) {
		super(message, ERRORCODE.FILE_CORRUPTED.getCode());
	}

	public RPCFileCorruptedException(String message, Throwable cause) {
		this(message);
		initCause(cause);
	}

	public int getErrorCode() {
		return ERRORCODE.FILE_CORRUPTED.getCode();
	}
}

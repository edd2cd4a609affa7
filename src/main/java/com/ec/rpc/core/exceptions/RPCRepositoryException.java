package com.ec.rpc.core.exceptions;

/**
 * The local repository (unpacked bundles) could not be written or checked.
 */
public class RPCRepositoryException extends RPCException {

	private static final long serialVersionUID = 1L;

	public RPCRepositoryException(String message, int errorCode) {
		super(message, errorCode);
	}
}

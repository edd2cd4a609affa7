package com.ec.rpc.core.exceptions;

/**
 * No location provider gave a position.
 */
public class RPCLocationNotFoundException extends RPCException {

	private static final long serialVersionUID = 1L;

	public RPCLocationNotFoundException() {
		super("Location not found", ERRORCODE.NO_RESPONSE.getCode());
	}
}

package com.ec.rpc.core.exceptions;

/**
 * Error codes carried by {@link RPCException} and by a failed
 * {@link com.ec.rpc.core.net.http.Network.HttpResponse}. HTTP failures carry the HTTP status
 * itself; the codes below 0 are the framework's own.
 */
public enum ERRORCODE {

	DEFAULT_ERROR(-1),
	UNKNOWN_ERROR(-2),
	NO_NETWORK(-3),
	NO_RESPONSE(-4),
	TIMEOUT(-5),
	RPC_APP_MANIFEST_FILE_INCORRECT_FORMAT(-6),
	FILE_CORRUPTED(-7),
	NOT_MODIFIED(304),
	RPC_HTTP_NOT_MODIFIED_304(304);

	private final int code;

	ERRORCODE(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The first constant with this code, or null for a plain HTTP status.
	 */
	public static ERRORCODE fromCode(int code) {
		for (ERRORCODE errorCode : values()) {
			if (errorCode.code == code) {
				return errorCode;
			}
		}
		return null;
	}
}

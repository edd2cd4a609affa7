package com.ec.zizera.exceptions;

/**
 * Error codes passed to callbacks and events. Codes that come from the server are HTTP status
 * codes (NOT_MODIFIED is 304); the others are negative, so they never clash with a status code.
 */
public enum ERRORCODE {
	DEFAULT_ERROR(-1),
	UNKNOWN_ERROR(-2),
	NO_NETWORK(-3),
	NO_RESPONSE(-4),
	APP_MANIFEST_FILE_INCORRECT_FORMAT(-5),
	NOT_MODIFIED(304);

	private final int code;

	ERRORCODE(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The constant with this code, or null when no constant has it (e.g. an HTTP 404).
	 */
	public static ERRORCODE fromCode(int code) {
		for (ERRORCODE e : values()) {
			if (e.code == code)
				return e;
		}
		return null;
	}
}

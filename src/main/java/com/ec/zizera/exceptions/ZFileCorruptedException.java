package com.ec.zizera.exceptions;

/**
 * A stored file whose content no longer matches its saved hash, or that cannot be read back.
 */
public class ZFileCorruptedException extends ZException {

	private static final long serialVersionUID = 1L;

	public ZFileCorruptedException() {
		super("File is corrupted", ERRORCODE.DEFAULT_ERROR.getCode());
	}

	public ZFileCorruptedException(String message) {
		super(message, ERRORCODE.DEFAULT_ERROR.getCode());
	}
}

package com.ec.zizera.exceptions;

/**
 * No location could be had from the device's location providers.
 */
public class ZLocationNotFoundException extends ZException {

	private static final long serialVersionUID = 1L;

	public ZLocationNotFoundException() {
		super("Location not found", ERRORCODE.NO_RESPONSE.getCode());
	}
}

/*
 * Contract for a cipher that reports whether it is ready, transforms byte arrays both ways, and
 * wraps input and output streams.
 */
package com.ec.zizera.internal.security;

import java.io.InputStream;
import java.io.OutputStream;

public interface ZizeraCrypto {
	public boolean isLoaded();
	public byte[] encrypt(byte[] data);
	public byte[] decrypt(byte[] data);
	public InputStream getCryptoInputStream(InputStream plainStream);
	public OutputStream getCryptoOutputStream(OutputStream plainStream);
}

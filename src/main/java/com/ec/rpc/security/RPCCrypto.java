/*
 * Contract for the app's crypto: wrap output and input streams, encrypt and decrypt byte arrays,
 * and report whether the backend is usable.
 */
package com.ec.rpc.security;

import java.io.InputStream;
import java.io.OutputStream;

public interface RPCCrypto {
    public OutputStream getCryptoOutputStream(OutputStream outputstream);

    public InputStream getCryptoInputStream(InputStream is);

    public byte[] encrypt(byte[] bytes);

    public byte[] decrypt(byte[] bytes);

    public boolean isLoaded();
}

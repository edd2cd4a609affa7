/*
 * Wraps Facebook Conceal to encrypt and decrypt byte arrays and streams under one fixed entity,
 * with keys kept by a SharedPreferences-backed keychain. The stream methods fall back to the plain
 * stream when the native library is unavailable or wrapping fails. The array methods return an
 * empty array on failure.
 */
package com.ec.rpc.security;

import android.content.Context;

import com.ec.rpc.core.log.Logger;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Conceal crypto
 */
class ConcealCryptoImpl implements RPCCrypto {


    Crypto crypto = null;
    Entity entity;

    public ConcealCryptoImpl(Context context) {


        crypto = new Crypto(
                // Android prefs keychain
                new SharedPrefsBackedKeyChain(context),
                // Native shared library
                new SystemNativeCryptoLibrary());

        // Conceal binds the entity to the ciphertext, so data must be decrypted with the same name
        // it was encrypted with.
        entity = new Entity("RPC-CRYPTO");


    }

    @Override
    public OutputStream getCryptoOutputStream(OutputStream outputStream) {

        // When native crypto is unavailable or wrapping fails, the caller gets its own stream back
        // and writes unencrypted bytes.
        if (isLoaded()) {
            try {
                return crypto
                        .getCipherOutputStream(outputStream, entity);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return outputStream;
    }

    @Override
    public InputStream getCryptoInputStream(InputStream is) {
        if (isLoaded()) {
            try {
                is = crypto.getCipherInputStream(is, entity);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return is;
    }

    @Override
    public byte[] encrypt(byte[] input) {
        byte[] encryptedByte = new byte[0];
        try {
            // Unlike the stream methods this does not check isLoaded; any failure is logged and a
            // zero-length array is returned instead of throwing.
            encryptedByte = crypto.encrypt(input, entity);
        } catch (Exception e) {
            Logger.error(e);
        }
        return encryptedByte;
    }

    @Override
    public byte[] decrypt(byte[] encryptedByte) {
        byte[] decrypted = new byte[0];
        try {
            // Fails, and so yields an empty array, if the bytes were altered or made under another
            // entity or key.
            decrypted = crypto.decrypt(encryptedByte, entity);
        } catch (Exception e) {

            Logger.error(e);
        }

        return decrypted;
    }

    @Override
    public boolean isLoaded() {
        // True only when Conceal's native library has loaded and can be used.
        return crypto.isAvailable();
    }
}

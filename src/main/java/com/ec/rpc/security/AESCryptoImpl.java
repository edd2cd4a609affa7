/*
 * Encrypts and decrypts byte arrays and streams with one AES key kept per app install. The
 * constructor loads the Base64 key from private preferences or creates and stores a new one.
 * isLoaded reports whether that worked, and the stream wrappers pass data through unencrypted when
 * it did not. Each encryption draws a fresh IV and writes it in front of the ciphertext, and each
 * decryption reads the first 16 bytes back as the IV before handing the rest to the cipher.
 */
package com.ec.rpc.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a 128-bit key made on first use and kept in the app's private
 * preferences. Each ciphertext starts with its random 16-byte IV. Failures give the input back
 * unchanged for streams and an empty array for byte arrays, as ConcealCryptoImpl does.
 */
class AESCryptoImpl implements RPCCrypto {

	private static final String PREFS = "rpc_aes_crypto";
	private static final String KEY = "key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private SecretKeySpec key;

	public AESCryptoImpl() {
		try {
			SharedPreferences prefs = Application.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String stored = prefs.getString(KEY, null);
			byte[] raw;
			if (stored == null) {
				raw = new byte[16];
				// No stored key means first use, so 16 random bytes become the key and are saved;
				// apply writes them in the background.
				new SecureRandom().nextBytes(raw);
				prefs.edit().putString(KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).apply();
			} else {
				raw = Base64.decode(stored, Base64.NO_WRAP);
			}
			// If anything above throws, key stays null and isLoaded returns false.
			key = new SecretKeySpec(raw, "AES");
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) throws Exception {
		// A new Cipher per call gives each stream or array its own state and IV.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}

	@Override
	public OutputStream getCryptoOutputStream(OutputStream outputStream) {
		if (isLoaded()) {
			try {
				byte[] iv = new byte[IV_LENGTH];
				new SecureRandom().nextBytes(iv);
				// The IV goes out unencrypted before the cipher stream wraps the target, so a
				// reader can take it back from the first 16 bytes.
				outputStream.write(iv);
				return new CipherOutputStream(outputStream, cipher(Cipher.ENCRYPT_MODE, iv));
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
				byte[] iv = new byte[IV_LENGTH];
				int read = 0;
				// A single read may return fewer than 16 bytes, so this loops until the IV is
				// full; reaching end of stream first throws.
				while (read < IV_LENGTH) {
					int n = is.read(iv, read, IV_LENGTH - read);
					if (n < 0)
						throw new IOException("No IV");
					read += n;
				}
				return new CipherInputStream(is, cipher(Cipher.DECRYPT_MODE, iv));
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return is;
	}

	@Override
	public byte[] encrypt(byte[] bytes) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(bytes);
			// Output length is 16 plus the padded body; a 20-byte input pads to a 32-byte body,
			// giving 48 bytes.
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		} catch (Exception e) {
			Logger.error(e);
			return new byte[0];
		}
	}

	@Override
	public byte[] decrypt(byte[] bytes) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			System.arraycopy(bytes, 0, iv, 0, IV_LENGTH);
			// Only the bytes after the IV are decrypted, so the 48 bytes from encrypt yield the 20
			// original bytes again.
			return cipher(Cipher.DECRYPT_MODE, iv).doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
		} catch (Exception e) {
			Logger.error(e);
			return new byte[0];
		}
	}

	@Override
	public boolean isLoaded() {
		return key != null;
	}
}

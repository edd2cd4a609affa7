package com.ec.zizera.internal.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a 128-bit key made on the first use and kept in the app's private
 * preferences. Every encrypted byte array and stream starts with its own random 16-byte IV.
 */
public class AESCryptoImpl implements ZizeraCrypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String PREFS = "zizera_crypto";
	private static final String KEY_NAME = "aes_key";
	private static final int IV_LENGTH = 16;

	private final SecureRandom random = new SecureRandom();
	private SecretKey key;

	public AESCryptoImpl() {
		try {
			key = loadOrCreateKey();
		} catch (Exception e) {
			Logger.error("AES key could not be loaded", e);
			key = null;
		}
	}

	private static SecretKey loadOrCreateKey() throws GeneralSecurityException {
		SharedPreferences prefs = ZizeraApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_NAME, null);
		if (stored != null) {
			return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
		}
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey newKey = generator.generateKey();
		prefs.edit().putString(KEY_NAME, Base64.encodeToString(newKey.getEncoded(), Base64.NO_WRAP)).commit();
		return newKey;
	}

	@Override
	public boolean isLoaded() {
		return key != null;
	}

	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}

	/** IV followed by the cipher text; null when the data cannot be encrypted. */
	@Override
	public byte[] encrypt(byte[] data) {
		if (!isLoaded() || data == null)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			Logger.error(e);
			return null;
		}
	}

	/** The plain bytes of what encrypt gave; null when the data is not such. */
	@Override
	public byte[] decrypt(byte[] data) {
		if (!isLoaded() || data == null || data.length < IV_LENGTH)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			System.arraycopy(data, 0, iv, 0, IV_LENGTH);
			return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			Logger.error(e);
			return null;
		}
	}

	/** Reads the IV from the stream, then decrypts the rest; the plain stream itself when that fails. */
	@Override
	public InputStream getCryptoInputStream(InputStream plainStream) {
		if (!isLoaded())
			return plainStream;
		try {
			byte[] iv = readFully(plainStream, IV_LENGTH);
			return new CipherInputStream(plainStream, cipher(Cipher.DECRYPT_MODE, iv));
		} catch (Exception e) {
			Logger.error(e);
			return plainStream;
		}
	}

	/** Writes a new IV to the stream, then encrypts what is written; closing it writes the last block. */
	@Override
	public OutputStream getCryptoOutputStream(OutputStream plainStream) {
		if (!isLoaded())
			return plainStream;
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv);
			plainStream.write(iv);
			return new CipherOutputStream(plainStream, cipher);
		} catch (Exception e) {
			Logger.error(e);
			return plainStream;
		}
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(length);
		byte[] buffer = new byte[length];
		while (out.size() < length) {
			int read = in.read(buffer, 0, length - out.size());
			if (read < 0)
				throw new IOException("Stream ends before the IV");
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}

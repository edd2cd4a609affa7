/*
 * Hands out shared cipher objects and decides which file extensions get encrypted. getCrypto
 * creates one AESCryptoImpl on its first call and returns that same object afterwards, while
 * supportEncryption combines the global disable flag with a fixed allow-list of extensions.
 */
package com.ec.zizera.internal.security;

import com.ec.zizera.internal.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class ZizeraCryptoFactory {
	/**
	 * Extensions are matched exactly by HashSet lookup, without a leading dot and
	 * case-sensitively, so "json" matches but ".json" or "JSON" do not.
	 */
	private static final Set<String> FILE_EXTENSTION_SUPPORT_ENCRYPT = new HashSet<String>() {{
		add("json");
		add("hash");
	}};

	private static boolean disableEncryption = true;
	private static ZizeraCrypto zCrypto = null;
	private static ZizeraCrypto aesCrypto = null;
	private ZizeraCryptoFactory() {}
	
	public synchronized static boolean init() {
		if (zCrypto == null) {
		}
		return false;
	}

	public static ZizeraCrypto getConcealCrypto () {
		init();
		return zCrypto;
	}
	
	public static ZizeraCrypto getCrypto () {
		if (aesCrypto == null) {
			aesCrypto = new AESCryptoImpl();
		}
		return aesCrypto;
	}
	
	public static boolean supportEncryption(String extension) {
		return !isDisableEncryption() && FILE_EXTENSTION_SUPPORT_ENCRYPT.contains(extension);
	}
	
	public static void disableEncryption() {
		Logger.log("Encryption is disabled");
		disableEncryption = true;
	}
	
	public static boolean isDisableEncryption () {
		return disableEncryption;
	}
	
}

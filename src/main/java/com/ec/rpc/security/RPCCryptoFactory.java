/*
 * Holds two lazily created crypto singletons, one Conceal-based and one AES, and decides by file
 * extension whether files are encrypted.
 */
package com.ec.rpc.security;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class RPCCryptoFactory {


    public static final String TAG = "RPCrypto:";


    /**
     * Only json and hash qualify; they are matched exactly, without a leading dot and
     * case-sensitive.
     */
    private final static Set<String> FILE_EXTENSTION_SUPPORT_ENCRYPT = new HashSet<String>() {{
        add("json");
        add("hash");

    }};
    private static boolean disableEncryption = true;
    private static RPCCrypto rpcCrypto = null;
    private static RPCCrypto aesCrypto = null;

    private RPCCryptoFactory() {

    }

    /**
     * Synchronized so only one ConcealCryptoImpl is created; each call reports whether its native
     * library is available.
     */
    public synchronized static boolean init() {

        if (rpcCrypto == null) {
            rpcCrypto = new ConcealCryptoImpl(Application.getContext());
        }
        return rpcCrypto.isLoaded();
    }

    public static RPCCrypto getCrypto() {

        init();
        return rpcCrypto;

    }

    public static RPCCrypto getAESCrypto() {

        // Built on first call and reused afterwards.
        if (aesCrypto == null) {
            aesCrypto = new AESCryptoImpl();
        }
        return aesCrypto;

    }

    public static boolean supportEncryption(String extension) {

        // Both conditions must hold: encryption not disabled and the extension in the set.
        return !isDisableEncryption() && FILE_EXTENSTION_SUPPORT_ENCRYPT.contains(extension);
    }


    public static void disableEncryption() {
        Logger.log(TAG + "Encryption is disabled");

        disableEncryption = true;
    }

    public static boolean isDisableEncryption() {
        return disableEncryption;
    }


}

package com.jaltatia.mf.util;

import java.security.GeneralSecurityException;

/**
 * Decrypts the keystore passwords that the code holds encrypted. The key is not part of this
 * build, so init() refuses and the callers' error paths run (no trust store, no TLS client).
 */
public class AesCipher {

    /**
     * Always throws, so a caller's catch block is its only outcome.
     */
    public void init() throws GeneralSecurityException {
        throw new GeneralSecurityException("the keystore password key is not part of this build");
    }

    /**
     * Always throws whatever the input, even after init.
     */
    public String decryptString(String hexText) throws GeneralSecurityException {
        throw new GeneralSecurityException("not initialised");
    }
}

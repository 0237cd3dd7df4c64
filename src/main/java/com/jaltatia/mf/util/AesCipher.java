package com.jaltatia.mf.util;

import com.jaltatia.mf.core.MFAppConstants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) decryption of hex-encoded text with the JDK's cipher. The 128-bit key
 * is the MD5 digest of the app's package name. init() must run before decryptString().
 */
public class AesCipher {
    private Cipher cipher;

    public void init() throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5")
                .digest(MFAppConstants.PACKAGE_NAME.getBytes(StandardCharsets.UTF_8));
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
    }

    /**
     * Decrypts hex text (two digits a byte, either case) and returns the plain text as UTF-8.
     */
    public String decryptString(String hexText) throws GeneralSecurityException {
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}

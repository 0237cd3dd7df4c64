/*
 * Wraps a native check of a flag and string, treating a zero return code as passing.
 */
package com.jaltatia.mf.util;

public class TPVerifyHelper {
    public static boolean validate(int flag, String valueStr) {
        return nativeTPValidate(flag, valueStr) == 0;
    }

    public static native int nativeTPValidate(int flag, String valueStr);

    static {
        System.loadLibrary("tp_cloud_aes");
    }
}

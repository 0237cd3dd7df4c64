/*
 * Validates the 2.4 GHz wireless key by passing the raw text to the sanity check under wireless,
 * wlan_host_2g, key. Non-negative codes pass, and getErrorMessage runs the same check again.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

public class WirelessKeyValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        String key = text;


        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("wireless", "wlan_host_2g", "key", key).getErrorCode();

        if (0 <= errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String key = text;

        return MainApplication.instance.getAppContext().appDevSanityCheck("wireless", "wlan_host_2g", "key", key).getErrorMsg();
    }
}

/*
 * Validates the PPPoE server field by passing the raw text to the sanity check under protocol,
 * pppoe, server. Non-negative codes pass, and getErrorMessage runs the check again for its
 * message.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

public class PppoeServerValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        String server = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "server", server).getErrorCode();

        if (0 <= errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String server = text;

        return MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "server", server).getErrorMsg();
    }
}

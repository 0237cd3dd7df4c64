/*
 * Validates the PPPoE username field by passing the raw text to the sanity check under protocol,
 * pppoe, username. getErrorMessage repeats that check to get its message.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

public class PppoeUsernameValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        String uname = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "username", uname).getErrorCode();

        // Only a code of exactly zero passes; a positive code rejects.
        if (0 == errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String uname = text;

        return MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "username", uname).getErrorMsg();
    }
}

/*
 * Validates the PPPoE password field by passing the raw text to the sanity check under protocol,
 * pppoe, password. getErrorMessage repeats that check to get its message.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

public class PppoePasswordValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        String pwd = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "password", pwd).getErrorCode();

        // Only a code of exactly zero passes; a positive code rejects.
        if (0 == errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String pwd = text;

        return MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "password", pwd).getErrorMsg();
    }
}

/*
 * Validates the PPPoE MTU field. The text is parsed as an int and checked under protocol, pppoe,
 * mtu. getErrorMessage parses the text and runs the check again.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

public class PppoeMtuValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        // Non-numeric or out-of-range text is not valid.
        int mtu;
        try {
            mtu = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return false;
        }

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "mtu", mtu).getErrorCode();

        // Unlike the exact-zero MTU checks, any non-negative code passes here.
        if (0 <= errCode) {
            return true;
        }

        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        int mtu;
        try {
            mtu = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Unparseable text yields null instead of a message.
            return null;
        }

        return MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "mtu", mtu).getErrorMsg();
    }
}

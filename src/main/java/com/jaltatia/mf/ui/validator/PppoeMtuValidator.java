package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

/**
 * Unlike the other MTU checks, any non-negative code passes here, not only 0.
 */
public class PppoeMtuValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        // Non-numeric text throws NumberFormatException.
        int mtu = Integer.parseInt(text);

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "mtu", mtu).getErrorCode();

        if (0 <= errCode) {
            return true;
        }

        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        int mtu = Integer.parseInt(text);

        return MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "pppoe", "mtu", mtu).getErrorMsg();
    }
}

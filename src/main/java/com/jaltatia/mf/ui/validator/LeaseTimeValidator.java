/*
 * Validates a DHCP lease time entered as a count. The count is multiplied by 60 before the sanity
 * check under dhcpd, udhcpd, lease_time, in both isValid and getErrorMessage.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;

public class LeaseTimeValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        // The text must be a plain integer. Integer.parseInt throws NumberFormatException
        // otherwise, and it propagates to the caller.
        int min = Integer.parseInt(text);

        // For example, an entry of 30 is checked as 1800.
        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "lease_time", min * 60).getErrorCode();

        if (0 <= errCode) {
            return true;
        }

        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        int min = Integer.parseInt(text);

        return MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "lease_time", min * 60).getErrorMsg();
    }
}

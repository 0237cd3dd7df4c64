/*
 * Validates the LAN netmask field. The text is converted with AppUtil.ipToInt and checked under
 * network, lan, netmask. getErrorMessage repeats that check to get its message.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;

public class LanNetmaskValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        // No IPv4 format check happens before ipToInt, so malformed text reaches the conversion as
        // is.
        if (0 == text.length()) {
            return allowEmpty;
        }
        String netmask = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("network", "lan", "netmask", AppUtil.ipToInt(netmask)).getErrorCode();

        if (0 <= errCode) {
            return true;
        }

        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String netmask = text;

        return MainApplication.instance.getAppContext().appDevSanityCheck("network", "lan", "netmask", AppUtil.ipToInt(netmask)).getErrorMsg();
    }
}

/*
 * Validates a DHCP gateway field by converting the dotted text with AppUtil.ipToInt and running
 * the app context's sanity check under dhcpd, udhcpd, gateway. isValid accepts any non-negative
 * error code. getErrorMessage runs the same check again to fetch its message, so the two calls
 * agree only for the same text.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;

public class DhcpGatewayValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        // Empty text never reaches the sanity check; allowEmpty alone decides it.
        if (0 == text.length()) {
            return allowEmpty;
        }

        String gateway = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "gateway", AppUtil.ipToInt(gateway)).getErrorCode();

        if (0 <= errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String gateway = text;

        return MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "gateway", AppUtil.ipToInt(gateway)).getErrorMsg();
    }
}

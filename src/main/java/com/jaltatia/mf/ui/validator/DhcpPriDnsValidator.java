/*
 * Validates the DHCP primary DNS field. The text goes through AppUtil.ipToInt and then the sanity
 * check under dhcpd, udhcpd, pri_dns. getErrorMessage repeats that check to get its message.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;

public class DhcpPriDnsValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        String priDns = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "pri_dns", AppUtil.ipToInt(priDns)).getErrorCode();

        // Zero and positive codes both pass; only negative codes reject.
        if (0 <= errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String priDns = text;
        return MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "pri_dns", AppUtil.ipToInt(priDns)).getErrorMsg();
    }
}

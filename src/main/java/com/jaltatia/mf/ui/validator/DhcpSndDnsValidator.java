/*
 * Validates the DHCP secondary DNS field. The text goes through AppUtil.ipToInt and then the
 * sanity check under dhcpd, udhcpd, snd_dns. getErrorMessage repeats that check to get its
 * message.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;

public class DhcpSndDnsValidator implements TextValidator {

    @Override
    public boolean isValid(String text, boolean allowEmpty) {

        if (0 == text.length()) {
            return allowEmpty;
        }

        String sndDns = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "snd_dns", AppUtil.ipToInt(sndDns)).getErrorCode();

        // Any non-negative code is accepted, including positive ones.
        if (0 <= errCode) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(String text) {
        String sndDns = text;
        return MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", "snd_dns", AppUtil.ipToInt(sndDns)).getErrorMsg();
    }
}

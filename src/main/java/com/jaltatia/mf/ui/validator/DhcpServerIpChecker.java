/*
 * Maps a DHCP address to a small status code for callers to branch on. The config section is
 * passed in, so one checker serves several dhcpd fields.
 */
package com.jaltatia.mf.ui.validator;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

public class DhcpServerIpChecker {

    public int checkDhcpAddress(String dhcpAddress, boolean allowEmpty, String section) {

        if (0 == dhcpAddress.length()) {
            // Empty text gives 0 when allowed and 1 when not. Text that is not IPv4 also gives 1.
            return allowEmpty ? 0 : 1;
        }

        if (!CommonUtils.isValidIpv4(dhcpAddress)) {
            return 1;
        }

        // The IPv4 check runs first, so ipToInt only ever sees well-formed dotted text.
        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("dhcpd", "udhcpd", section, AppUtil.ipToInt(dhcpAddress)).getErrorCode();

        if (0 <= errCode) {
            return 0;
        }

        if (-13 == errCode) {//for class D
            return 3;
        }
        if (-14 == errCode) {// for class E
            return 4;
        }

        if (-12 == errCode) {
            return 2;
        }

        // Any other negative code, such as -5, falls through to 6.
        return 6;
    }
}

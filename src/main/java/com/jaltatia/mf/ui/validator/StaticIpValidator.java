/*
 * Checks a static WAN IP address and returns an error string resource id, or 0 when valid. Checks
 * run in order: empty, IPv4 format, first-octet rules, then the sanity check code under protocol,
 * static, ipaddr. The first failure found is returned.
 */
package com.jaltatia.mf.ui.validator;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

public class StaticIpValidator implements ResourceErrorValidator {

    /**
     * static ip
     *
     */
    @Override
    public int getErrorResId(String text, boolean allowEmpty) {

        // allowEmpty is ignored, so an empty address always gets the must-not-be-empty message.
        if (0 == text.length()) {
            return R.string.edit_error_field_must_not_be_empty_ip;
        }

        if (!CommonUtils.isValidIpv4(text)) {
            return R.string.edit_error_ip_not_valid;
        }

        String ip = text;
        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "static", "ipaddr", AppUtil.ipToInt(ip)).getErrorCode();

        String ips[] = text.split("\\.");
        if (ips != null && ips[0] != null) {
            if (Integer.parseInt(ips[0]) == 0) {
                return R.string.edit_error_wan_static_ip_zero_begin;
            }

            if (Integer.parseInt(ips[0]) == 127) {
                return R.string.edit_error_wan_static_ip_127_begin;
            }

            // 240 is tested before 224 because 240 to 255 would also match >= 224.
            if (Integer.parseInt(ips[0]) >= 240) {
                return R.string.edit_error_wan_static_ip_240_begin;
            }

            if (Integer.parseInt(ips[0]) >= 224) {
                return R.string.edit_error_wan_static_ip_224_begin;
            }
        } else {
            return R.string.edit_error_ip_not_valid;
        }


        if (-2 == errCode || -15 == errCode) {
            return R.string.edit_error_ip_not_valid;
        }


        // Codes -13 and -14 each get their own message here, distinct from the octet-based ones.
        if (-13 == errCode) {
            return R.string.edit_error_ip_addr_D;
        }
        if (-14 == errCode) {
            return R.string.edit_error_ip_addr_E;
        }
        // Code -10 maps to the same-segment message.
        if (-10 == errCode) {
            return R.string.edit_error_ip_same_segment;
        }

        // Any other negative code becomes the unknown error. Non-negative codes return 0.
        if (0 > errCode) {
            return R.string.edit_error_unknow;
        }

        return 0;
    }
}

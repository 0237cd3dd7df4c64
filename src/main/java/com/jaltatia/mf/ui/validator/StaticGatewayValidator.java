/*
 * Checks a static WAN gateway address and returns an error string resource id, or 0 when valid.
 * Checks run in order: empty, IPv4 format, first-octet rules, then the sanity check code under
 * protocol, static, gateway. The first failure found is returned.
 */
package com.jaltatia.mf.ui.validator;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

public class StaticGatewayValidator implements ResourceErrorValidator {

    /**
     * Is gateway valid.
     *
     */
    @Override
    public int getErrorResId(String text, boolean allowEmpty) {

        // allowEmpty is ignored; empty text gets its own message, separate from malformed text.
        if (0 == text.length()) {

            return R.string.edit_error_gateway_not_valid_empty;
        }
        if (!CommonUtils.isValidIpv4(text)) {
            return R.string.edit_error_gateway_not_valid;
        }

        String gateway = text;

        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "static", "gateway", AppUtil.ipToInt(gateway)).getErrorCode();


        String ips[] = text.split("\\.");

        if (ips != null && ips[0] != null) {
            if (Integer.parseInt(ips[0]) == 0) {
                return R.string.edit_error_wan_static_gateway_zero_begin;
            }

            if (Integer.parseInt(ips[0]) == 127) {
                return R.string.edit_error_wan_static_gateway_127_begin;
            }

            // Testing 240 first keeps 240 to 255 from being reported with the 224 message.
            if (Integer.parseInt(ips[0]) >= 240) {
                return R.string.edit_error_wan_static_gateway_240_begin;
            }

            if (Integer.parseInt(ips[0]) >= 224) {
                return R.string.edit_error_wan_static_gateway_224_begin;
            }
        } else {
            return R.string.edit_error_ip_not_valid;
        }

        // Codes -2 and -15 map to the general gateway-invalid message.
        if (-2 == errCode || -15 == errCode) {
            return R.string.edit_error_gateway_not_valid;
        }

        // Codes -13 and -14 get the 224 and 240 prefix messages respectively.
        if (-13 == errCode) {
            return R.string.edit_error_wan_static_dns_224_begin;
        }

        if (-14 == errCode) {
            return R.string.edit_error_wan_static_dns_240_begin;
        }


        // Other negative codes become the unknown error. Zero and positive codes return 0.
        if (0 > errCode) {
            return R.string.edit_error_unknow;
        }

        return 0;
    }
}

/*
 * Checks a static WAN DNS address and returns an error string resource id, or 0 when valid. Checks
 * run in order: empty, IPv4 format, first-octet rules, then the sanity check code. The first
 * failure wins.
 */
package com.jaltatia.mf.ui.validator;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

public class StaticDnsValidator implements ResourceErrorValidator {

    @Override
    public int getErrorResId(String text, boolean allowEmpty) {
        // allowEmpty is ignored, so empty text is always an error here.
        if (0 == text.length()) {
            return R.string.edit_error_dns_not_valid;
        }

        if (!CommonUtils.isValidIpv4(text)) {
            return R.string.edit_error_dns_not_valid;
        }

        String dns = text;
        // The sanity code is computed early but read only after the first-octet checks. Those
        // checks therefore take precedence over it.
        int errCode = MainApplication.instance.getAppContext().appDevSanityCheck("protocol", "static", "pri_dns", AppUtil.ipToInt(dns)).getErrorCode();

        String ips[] = text.split("\\.");

        if (ips != null && ips[0] != null) {

            if (Integer.parseInt(ips[0]) == 0) {
                return R.string.edit_error_wan_static_dns_zero_begin;
            }

            if (Integer.parseInt(ips[0]) == 127) {
                return R.string.edit_error_wan_static_dns_127_begin;
            }

            if (Integer.parseInt(ips[0]) >= 240) {
                return R.string.edit_error_wan_static_dns_240_begin;
            }

            if (Integer.parseInt(ips[0]) >= 224) {
                return R.string.edit_error_wan_static_dns_224_begin;
            }
        } else {
            return R.string.edit_error_ip_not_valid;
        }


        // Codes -2 and -15 share the generic invalid-IP message.
        if (-2 == errCode || -15 == errCode) {
            return R.string.edit_error_ip_not_valid;
        }


        if (-13 == errCode) {
            return R.string.edit_error_wan_static_dns_224_begin;
        }
        if (-14 == errCode) {
            return R.string.edit_error_wan_static_dns_240_begin;
        }

        // Any remaining negative code becomes the unknown error. Zero and positive codes fall
        // through to 0, meaning valid.
        if (0 > errCode) {
            return R.string.edit_error_unknow;
        }

        return 0;
    }
}

package com.jaltatia.mf.ui.validator;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.CommonUtils;

/**
 * Checks the 2.4 GHz SSID and returns an error string resource id, or 0 when valid.
 */
public class WirelessSsidValidator implements ResourceErrorValidator {

    @Override
    public int getErrorResId(String text, boolean allowEmpty) {
        // allowEmpty is ignored. Empty text and text that CommonUtils.isBlank flags are rejected
        // before the sanity check runs.
        if (0 == text.length()) {
            return R.string.edit_error_wifi_ssid_empty;
        }

        if (CommonUtils.isBlank(text)) {
            return R.string.edit_error_wifi_ssid_not_valid_all_blank;
        }

        String ssid = text;

        int code = MainApplication.instance.getAppContext().appDevSanityCheck("wireless", "wlan_host_2g", "ssid", ssid).getErrorCode();
        // Any nonzero code, positive or negative, maps to one generic invalid-SSID message.
        if (0 != code) {
            return R.string.edit_error_wifi_ssid_not_valid;
        }
        return 0;
    }
}

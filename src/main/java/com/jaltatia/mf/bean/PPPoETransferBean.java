/*
 * Carries a PPPoE account, its password, a status code and the MAC address for transfer between
 * parts of the app, exposed through getters.
 */
package com.jaltatia.mf.bean;

import com.jaltatia.mf.util.AppUtil;

public class PPPoETransferBean {
    private String mUserAccount;
    private String mPassword;
    public String mMacaddr;
    private int mStatusCode;

    /**
     * Only the formatted MAC string produced by AppUtil.formatMacAddress is kept; the raw long is
     * not stored.
     */
    public PPPoETransferBean(int statusCode, String userAccount, String password, long macAddres) {
        mStatusCode = statusCode;
        mUserAccount = userAccount;
        mPassword = password;
        mMacaddr = AppUtil.formatMacAddress(macAddres);
    }

    public String getMacAddr() {
        return mMacaddr;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getUserAccount() {
        return mUserAccount;
    }
}

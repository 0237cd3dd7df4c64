/*
 * Mutable record of a terminal device with public fields; the three-argument constructor fills
 * only itemSuffix, mLmac and mName and leaves the others at false, zero or null.
 */
package com.jaltatia.mf.bean;

public class AdminProtectingTerminalDeviceBean {
    public int itemSuffix;
    public long mLmac;
    public String mName;
    public String mMac;
    public boolean isLocalTerminal;
    public int mTitleIndex;

    public AdminProtectingTerminalDeviceBean() {
    }


    public AdminProtectingTerminalDeviceBean(int mSuffix, long mManc, String mName) {
        this.itemSuffix = mSuffix;
        this.mLmac = mManc;
        this.mName = mName;
    }
}

/*
 * Holds one band's WDS settings as fields set once by the constructor, with the BSSID kept as a
 * long rather than as text.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

public class WdsRouterBasicInfo implements Serializable {
    public int mEncryption;
    public int mEnable;
    public long mBssid;
    public String mSsid;
    public String mKey;

    public WdsRouterBasicInfo(int encryption, int enable, long bssid, String ssid, String key) {
        this.mEncryption = encryption;
        this.mEnable = enable;
        this.mBssid = bssid;
        this.mSsid = ssid;
        this.mKey = key;
    }

    /**
     * Only mEnable == 1 counts as open; 0, 2 or any other value reads as closed.
     */
    public boolean isOpen() {
        return mEnable == 1;
    }
}

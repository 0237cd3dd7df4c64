/*
 * Describes one network found by a WDS scan; the five-argument constructor fills every field
 * except mKey, which stays null until set.
 */
package com.jaltatia.mf.bean;

public class RouterWdsScanBean {
    public int mEncryption;
    public int mRssi;
    public String mBssid;
    public int mBandType;
    public String mSsid;
    public String mKey;

    public RouterWdsScanBean() {

    }

    public RouterWdsScanBean(int encryption, int rssi, String bssid, int bandType, String ssid) {
        this.mEncryption = encryption;
        this.mRssi = rssi;
        this.mBssid = bssid;
        this.mBandType = bandType;
        this.mSsid = ssid;
    }
}

/*
 * Holds the host Wi-Fi and WDS settings side by side: enable flags, encryption codes, SSIDs and
 * keys, all as public fields with no behaviour.
 */
package com.jaltatia.mf.bean;

public class RouterHostAndWdsBean {
    public int mHostEnable;
    public int mHostEncryption;
    public String mHostSsid;
    public String mHostKey;
    public int mWdsEnable;
    public int mWdsStatus;
    public int mWdsEncryption;
    public String mWdsSsid;
    public String mWdsKey;
}

/*
 * Groups old and new SSID values and new passwords for the BS, 2.4G, 5G, 5G1 and 5G4 sets. It also
 * carries an enableBS flag and a needWifiReconnect flag.
 */
package com.jaltatia.mf.bean.entity;

public class GuidanceEntity {
    public String oldBSSSID;
    public String wifiBSSSID;
    public String wifiBSPWD;
    public boolean enableBS;

    //2.4G
    public String old2GSSID;
    public String wifi2GSSID;
    public String wifi2GPWD;

    //5G
    public String old5GSSID;
    public String wifi5GSSID;
    public String wifi5GPWD;
    //5G advance
    public String old5G1SSID;
    public String wifi5G1SSID;
    public String wifi5G1PWD;
    public String old5G4SSID;
    public String wifi5G4SSID;
    public String wifi5G4PWD;

    public boolean needWifiReconnect;
}

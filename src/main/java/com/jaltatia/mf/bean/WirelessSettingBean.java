/*
 * Carries the current Wi-Fi connection and the per-band SSID and password settings between Android
 * components as a Parcelable. Callers fill it through initConnectInfo and initWifiSetting or by
 * assigning its public fields. writeToParcel flattens all twenty-six fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.jaltatia.mf.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WirelessSettingBean implements Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes; adding, dropping or reordering a field on
     * only one side shifts every later read.
     */
    protected WirelessSettingBean(Parcel in) {

        cSsid = in.readString();
        cPassword = in.readString();
        cNetID = in.readInt();
        cBSsid = in.readString();
        cOfflineTime = in.readInt();
        // A byte of 0 reads as false and any other value as true.
        cNeedReconnect = in.readByte() != 0;
        cReconnectType = in.readInt();
        currentType = in.readInt();
        enableBS = in.readByte() != 0;
        bsssid = in.readString();
        bspwd = in.readString();
        m24gssid = in.readString();
        m24gpwd = in.readString();
        m5gssid = in.readString();
        m5gpwd = in.readString();
        m5g2ssid = in.readString();
        m5g2pwd = in.readString();
        mGet24GSsid = in.readString();
        mGet5GSsid = in.readString();
        mGet5G2Ssid = in.readString();
        mGetBSSsid = in.readString();
        m2GNetId = in.readInt();
        m5GNetId = in.readInt();
        m5G1NetId = in.readInt();
        m5G4NetId = in.readInt();
        mBSNetId = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<WirelessSettingBean> CREATOR = new Creator<WirelessSettingBean>() {
        @Override
        public WirelessSettingBean createFromParcel(Parcel in) {
            return new WirelessSettingBean(in);
        }

        @Override
        public WirelessSettingBean[] newArray(int size) {
            return new WirelessSettingBean[size];
        }
    };

    /**
     * Fills the c-prefixed connection fields except cReconnectType, which keeps its earlier value
     * (0 on a new bean).
     */
    public void initConnectInfo(String ssid, String password, int netId, String bssid, int offlineTime, boolean needReconnect) {
        cSsid = ssid;
        cPassword = password;
        cNetID = netId;
        cBSsid = bssid;
        cOfflineTime = offlineTime;
        cNeedReconnect = needReconnect;

    }

    /**
     * Sets the band and band-steering SSID and password pairs; the mGet SSIDs and net ids are left
     * as they were.
     */
    public void initWifiSetting(int currentType, boolean enableBS, String bsssid, String bspwd,
                                String m24gssid, String m24gpwd, String m5gssid, String m5gpwd,
                                String m5g2ssid, String m5g2pwd) {
        this.currentType = currentType;
        this.enableBS = enableBS;
        this.bsssid = bsssid;
        this.bspwd = bspwd;
        this.m24gssid = m24gssid;
        this.m24gpwd = m24gpwd;
        this.m5gssid = m5gssid;
        this.m5gpwd = m5gpwd;
        this.m5g2ssid = m5g2ssid;
        this.m5g2pwd = m5g2pwd;
    }

    @Override
    public int describeContents() {
        // 0 says the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(cSsid);
        dest.writeString(cPassword);
        dest.writeInt(cNetID);
        dest.writeString(cBSsid);
        dest.writeInt(cOfflineTime);
        dest.writeByte((byte) (cNeedReconnect ? 1 : 0));
        dest.writeInt(cReconnectType);
        dest.writeInt(currentType);
        dest.writeByte((byte) (enableBS ? 1 : 0));
        dest.writeString(bsssid);
        dest.writeString(bspwd);
        dest.writeString(m24gssid);
        dest.writeString(m24gpwd);
        dest.writeString(m5gssid);
        dest.writeString(m5gpwd);
        dest.writeString(m5g2ssid);
        dest.writeString(m5g2pwd);
        dest.writeString(mGet24GSsid);
        dest.writeString(mGet5GSsid);
        dest.writeString(mGet5G2Ssid);
        dest.writeString(mGetBSSsid);
        dest.writeInt(m2GNetId);
        dest.writeInt(m5GNetId);
        dest.writeInt(m5G1NetId);
        dest.writeInt(m5G4NetId);
        dest.writeInt(mBSNetId);
    }

    public String cSsid;
    public String cPassword;
    public int cNetID;
    public String cBSsid;
    public int cOfflineTime;
    public boolean cNeedReconnect;
    public int cReconnectType;

    public int currentType;
    public boolean enableBS;
    public String bsssid;
    public String bspwd;
    public String m24gssid;
    public String m24gpwd;
    public String m5gssid;
    public String m5gpwd;
    public String m5g2ssid;
    public String m5g2pwd;

    /**
     * Neither init method sets these fields or the net ids below, so callers assign them directly;
     * they still travel through the parcel.
     */
    public String mGet24GSsid;
    public String mGet5GSsid;
    public String mGet5G2Ssid;
    public String mGetBSSsid;

    public int m2GNetId;
    public int m5GNetId;
    public int m5G1NetId;
    public int m5G4NetId;
    public int mBSNetId;

    /**
     * Leaves Strings null, ints 0 and booleans false; writeString accepts null and readString
     * gives it back.
     */
    public WirelessSettingBean() {
    }
}

/*
 * Describes a router found by discovery: its model, hardware version, IP, MAC, alias, feature flag
 * and user name. It implements Parcelable so instances can move between Android components, and
 * HasMac so equality and hashing depend only on the MAC, ignoring case. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.jaltatia.mf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.mf.ui.adapter.HasMac;
import com.jaltatia.mf.util.CommonUtils;

public class RouterDiscoverDatagram implements Parcelable, HasMac {

    public String mDevModel;
    public String HWVer;

    public int mStatus;
    /**
     * Not set by either field-taking constructor; it is filled only from a Parcel or by direct
     * assignment.
     */
    public int isInitialized = 0;
    public String ipAddr;
    public String mac;
    public String alias;
    public String supportAppVer;

    public int mFeature = 0;

    /**
     * Starts as "", but the constructor can overwrite it with null, which is why getUserName
     * guards against null.
     */
    public String mUserName = "";

    public RouterDiscoverDatagram() {

    }

    /**
     * A null or blank alias, as judged by CommonUtils.isNullOrBlank, falls back to the device
     * model, so the alias is non-blank whenever the model is. isInitialized and supportAppVer keep
     * their defaults.
     */
    public RouterDiscoverDatagram(int mStatus, String mac, String dev_model, String ipAddr, String alias, String hwVer, int feature, String userName) {
        this.mStatus = mStatus;
        this.mac = mac;
        this.mDevModel = dev_model;
        this.ipAddr = ipAddr;
        if (CommonUtils.isNullOrBlank(alias)) {
            this.alias = dev_model;
        } else {
            this.alias = alias;
        }
        this.HWVer = hwVer;
        this.mFeature = feature;
        this.mUserName = userName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later read.
     */
    public RouterDiscoverDatagram(Parcel source) {
        mDevModel = source.readString();
        HWVer = source.readString();
        mStatus = source.readInt();
        ipAddr = source.readString();
        mac = source.readString();
        alias = source.readString();
        isInitialized = source.readInt();
        mFeature = source.readInt();
        mUserName = source.readString();
        supportAppVer = source.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDevModel);
        dest.writeString(HWVer);
        dest.writeInt(mStatus);
        dest.writeString(ipAddr);
        dest.writeString(mac);
        dest.writeString(alias);
        dest.writeInt(isInitialized);
        dest.writeInt(mFeature);
        dest.writeString(mUserName);
        dest.writeString(supportAppVer);
    }

    public String getModel() {
        return mDevModel;
    }

    public String getIp() {
        return ipAddr;
    }

    @Override
    public String getMac() {
        return mac;
    }

    @Override
    public boolean equals(Object obj) {
        // Casts any argument to HasMac and compares MACs ignoring case, so any HasMac with the
        // same MAC counts as equal. A non-HasMac argument throws ClassCastException, and a null
        // mac on this object throws NullPointerException.
        HasMac m = (HasMac) obj;
        return 0 == mac.compareToIgnoreCase(m.getMac());
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (mac != null) {
            for (int i = 0; i < mac.length(); i++) {
                // Lower-cases each character before hashing, so "AA" and "aa" hash alike. This
                // keeps the hash consistent with the case-insensitive equals. A null mac hashes to
                // 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(mac.charAt(i)));
            }
        }
        return h;
    }

    /**
     * Android uses this to rebuild instances and arrays of them when unparcelling.
     */
    public static final Parcelable.Creator<RouterDiscoverDatagram> CREATOR = new Parcelable.Creator<RouterDiscoverDatagram>() {

        @Override
        public RouterDiscoverDatagram createFromParcel(Parcel source) {
            return new RouterDiscoverDatagram(source);
        }

        @Override
        public RouterDiscoverDatagram[] newArray(int size) {
            return new RouterDiscoverDatagram[size];
        }

    };

    public int getState() {
        // Returns 2 for every instance; setState below stores nothing.
        return 2;
    }

    public void setState(int s) {
    }

    // Values other than 1 and 2 map to 0
    public int getFeature() {
        int f = 0;
        switch (mFeature) {
            case 1:
                f = 1;
                break;
            case 2:
                f = 2;
                break;
            case 0:
            default:
                f = 0;
                break;
        }

        return f;
    }

    public String getUserName() {
        // Turns a null user name into "", so callers always get a non-null string.
        return mUserName == null ? "" : mUserName;
    }
}

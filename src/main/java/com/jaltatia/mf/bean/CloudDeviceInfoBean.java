/*
 * Describes a device by status code, alias, IDs, versions and a MAC held both as a long and as
 * formatted text. The full constructor derives the text form through AppUtil.formatMacAddress and
 * copies alias into deviceName. equals compares only that MAC text, case-insensitively, against
 * any HasMac.
 */
package com.jaltatia.mf.bean;

import com.jaltatia.mf.ui.adapter.HasMac;
import com.jaltatia.mf.util.AppUtil;

public class CloudDeviceInfoBean  implements HasMac{
    /**
     * Status values, read and written through getState and setState.
     */
    public static final int OFF_LINE = 0;
    public static final int ON_LINE = 1;
    public static final int LOCAL_LINE = 2;
    public static final int UNBIND_LINE = 3;

    public  String alias;
    public  String deviceId;
    public  String deviceHwVer;
    public  String fwVer;
    public  String deviceModel;
    public String deviceType;
    public  int status;
    public long mMac;
    public String deviceName;


    public String deviceMac;

    public CloudDeviceInfoBean(int state, long mac, String alias, String deviceId,
                               String deviceModel, String deviceHwVer, String fwVer,
                               String deviceType) {
        this.status = state;
        this.mMac = mac;
        this.alias = alias;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.deviceHwVer = deviceHwVer;
        this.fwVer = fwVer;
        this.deviceMac = AppUtil.formatMacAddress(mac);
        this.deviceName = alias;
        this.deviceType = deviceType;
    }

    public CloudDeviceInfoBean() {
    }

    public int getState() {
        return status;
    }

    public void setState(int mState) {
        this.status = mState;
    }

    @Override
    public String getMac() {
        // The empty constructor leaves deviceMac null, so a placeholder is stored on the first
        // call and neither callers nor equals receive null.
        if (deviceMac == null) {
            deviceMac = "00-00-00-00-00-00";
        }
        return deviceMac;
    }

    /**
     * Delegates to getMac, so it yields the formatted MAC text.
     */
    public String getIp() {
        return getMac();
    }

    public String getModel() {
        // Prefers a non-empty alias; the full constructor sets deviceName to alias, so the
        // fallback only differs when fields are assigned directly.
        if (this.alias == null || this.alias.length() == 0) {
            return deviceName;
        } else {
            return this.alias;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        // Any HasMac with the same MAC text in any letter case counts as equal, even an object of
        // another class.
        return o instanceof  HasMac &&  this.getMac().compareToIgnoreCase(((HasMac) o).getMac()) == 0;
    }
}

/*
 * A mutable record of one wireless host entry: thirteen int settings plus the ssid and key
 * strings, all public. equals and hashCode cover the same fifteen fields, so beans that compare
 * equal hash alike. clone gives a field-by-field copy, which WirelessBean uses for its own copy.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

public class WirelessHostBean implements Serializable, Cloneable {
    public int auth;
    public int bandwidth;
    public int channel;
    public int cipher;
    public int enable;
    public int encryption;
    public int isolate;
    public String key;
    public int mode;
    public int ofdma;
    public int power;
    public String ssid;
    public int ssidbrd;
    public int twt;
    public int vhtmubfer;

    /**
     * Sets every field from its argument, so no -1 default survives unless the caller passes -1.
     */
    public WirelessHostBean(int enable, int ssidbrd, int encryption, int channel, int mode, int bandwidth, int vhtmubfer, int power, String ssid, String key, int cipher, int auth, int ofdma, int twt, int isolate) {
        this.vhtmubfer = -1;
        this.ofdma = -1;
        this.twt = -1;
        this.isolate = -1;
        this.enable = enable;
        this.ssidbrd = ssidbrd;
        this.encryption = encryption;
        this.channel = channel;
        this.mode = mode;
        this.bandwidth = bandwidth;
        this.vhtmubfer = vhtmubfer;
        this.power = power;
        this.ssid = ssid;
        this.key = key;
        this.cipher = cipher;
        this.auth = auth;
        this.ofdma = ofdma;
        this.twt = twt;
        this.isolate = isolate;
    }

    /**
     * vhtmubfer, ofdma, twt and isolate start at -1, while the other ints stay 0 and ssid and key
     * stay null; WirelessBean's band-steering views start from these values.
     */
    public WirelessHostBean() {
        this.vhtmubfer = -1;
        this.ofdma = -1;
        this.twt = -1;
        this.isolate = -1;
    }

    @Override
    public WirelessHostBean clone() {
        WirelessHostBean copy;
        // Object.clone copies each int by value and shares the ssid and key String objects. Since
        // the class implements Cloneable, Object.clone does not throw here, so the catch branch
        // that returns null is not reached.
        try {
            copy = ((WirelessHostBean)super.clone());
        }
        catch(CloneNotSupportedException e) {
            e.printStackTrace();
            copy = null;
        }
        return copy;
    }

    /**
     * Only ssid, key and encryption have setters; these are the fields WirelessBean copies from
     * its band-steering bean.
     */
    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public boolean equals(Object o) {
        // o must be exactly WirelessHostBean. The thirteen ints are checked first, then ssid and
        // key with null matching only null, and the method returns false at the first mismatch.
        boolean result = true;
        if(this == o) {
            return result;
        }
        else if(o != null && WirelessHostBean.class == o.getClass()) {
            WirelessHostBean other = (WirelessHostBean)o;
            if(this.enable != other.enable) {
                return false;
            }
            else if(this.ssidbrd != other.ssidbrd) {
                return false;
            }
            else if(this.encryption != other.encryption) {
                return false;
            }
            else if(this.channel != other.channel) {
                return false;
            }
            else if(this.mode != other.mode) {
                return false;
            }
            else if(this.bandwidth != other.bandwidth) {
                return false;
            }
            else if(this.vhtmubfer != other.vhtmubfer) {
                return false;
            }
            else if(this.power != other.power) {
                return false;
            }
            else if(this.cipher != other.cipher) {
                return false;
            }
            else if(this.auth != other.auth) {
                return false;
            }
            else if(this.ofdma != other.ofdma) {
                return false;
            }
            else if(this.twt != other.twt) {
                return false;
            }
            else if(this.isolate != other.isolate) {
                return false;
            }
            else if(this.ssid != null ? !this.ssid.equals(other.ssid) : other.ssid != null) {
                return false;
            }
            else {
                if(this.key != null ? !this.key.equals(other.key) : other.key != null) {
                    result = false;
                }
                return result;
            }
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 (0x1F), counting null strings as 0 and letting
        // overflow wrap; enable 1 and ssidbrd 2 give head 1*31+2 = 33. The field order differs
        // from equals, but the set is identical, so equal beans get equal hashes.
        int head = this.enable * 0x1F + this.ssidbrd;
        int hash = (head * 0x1F + this.encryption) * 0x1F + this.channel;
        return ((((((((((hash * 0x1F + this.mode) * 0x1F + this.bandwidth) * 0x1F + this.vhtmubfer) * 0x1F + (this.ssid != null ? this.ssid.hashCode() : 0)) * 0x1F + (this.key != null ? this.key.hashCode() : 0)) * 0x1F + this.power) * 0x1F + this.cipher) * 0x1F + this.auth) * 0x1F + this.ofdma) * 0x1F + this.twt) * 0x1F + this.isolate;
    }
}

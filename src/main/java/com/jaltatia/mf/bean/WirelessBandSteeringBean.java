/*
 * Carries band steering and Wi-Fi settings as public fields and supports copying and comparison by
 * value. clone gives a shallow field-by-field copy. equals and hashCode both cover the same eight
 * fields, so beans that are equal always produce the same hash.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

public class WirelessBandSteeringBean implements Serializable, Cloneable {
    public int bs_enable;
    public int wifi_enable;
    public int ssidbrd;
    public int encryption;
    public String ssid;
    public String key;
    public int cipher;
    public int auth;

    public WirelessBandSteeringBean() {

    }

    public WirelessBandSteeringBean(int bs_enable, int wifi_enable, int ssidbrd, int encryption, String ssid, String key, int cipher, int auth) {
        this.bs_enable = bs_enable;
        this.wifi_enable = wifi_enable;
        this.ssidbrd = ssidbrd;
        this.encryption = encryption;
        this.ssid = ssid;
        this.key = key;
        this.cipher = cipher;
        this.auth = auth;
    }

    /**
     * Object.clone copies each field; the two String references are shared, and since Strings are
     * immutable they need no deep copy. Because the class implements Cloneable, the catch branch
     * is not reached in practice; if it were, the stack trace would be printed and null returned.
     */
    @Override
    public WirelessBandSteeringBean clone() {
        WirelessBandSteeringBean bandSteeringBean = null;
        try {
            bandSteeringBean = (WirelessBandSteeringBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bandSteeringBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // bean.
        if (o == null || WirelessBandSteeringBean.class != o.getClass()) {
            return false;
        }
        WirelessBandSteeringBean that = (WirelessBandSteeringBean) o;
        if (this.bs_enable != that.bs_enable) return false;
        if (this.wifi_enable != that.wifi_enable) return false;
        if (this.ssidbrd != that.ssidbrd) return false;
        if (this.encryption != that.encryption) return false;
        if (this.cipher != that.cipher) return false;
        if (this.auth != that.auth) return false;
        // A null ssid or key matches only another null; a null ssid against a set one is unequal.
        if (this.ssid != null ? !this.ssid.equals(that.ssid) : that.ssid != null) return false;
        return this.key != null ? this.key.equals(that.key) : that.key == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, starting from bs_enable, and a null string adds 0.
        // The order differs from equals but covers the same eight fields. For example, bs_enable 1
        // with every other field 0 or null gives 31^7 = 27512614111, which wraps in int arithmetic
        // to 1742810335.
        int result = this.bs_enable;
        result = 31 * result + this.wifi_enable;
        result = 31 * result + this.ssidbrd;
        result = 31 * result + (this.ssid != null ? this.ssid.hashCode() : 0);
        result = 31 * result + this.encryption;
        result = 31 * result + (this.key != null ? this.key.hashCode() : 0);
        result = 31 * result + this.cipher;
        result = 31 * result + this.auth;
        return result;
    }
}

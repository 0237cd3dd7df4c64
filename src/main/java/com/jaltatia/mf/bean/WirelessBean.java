/*
 * Groups four WirelessHostBean slots and one band-steering bean as public fields, and looks them
 * up by index or by SSID. For the four host slots, both lookups return the stored bean itself. A
 * band-steering match instead yields a freshly built WirelessHostBean, so edits to it never reach
 * wlan_bs. clone, equals and hashCode walk the same five fields in the same order and call each
 * member's own methods.
 */
package com.jaltatia.mf.bean;

import com.jaltatia.mf.util.CommonUtils;

public class WirelessBean {
    public WirelessHostBean wlan_host_2g;
    public WirelessHostBean wlan_host_5g;
    public WirelessHostBean wlan_host_5g_1;
    public WirelessHostBean wlan_host_5g_4;
    public WirelessBandSteeringBean wlan_bs;

    /**
     * Keeps the given references, nulls included. clone then needs all five fields non-null, and
     * getHostWlanInfo(4) needs wlan_bs non-null; otherwise they throw NullPointerException.
     */
    public WirelessBean(WirelessHostBean wlan_host_2g, WirelessHostBean wlan_host_5g, WirelessHostBean wlan_host_5g_1, WirelessHostBean wlan_host_5g_4, WirelessBandSteeringBean wlan_bs) {
        this.wlan_host_2g = wlan_host_2g;
        this.wlan_host_5g = wlan_host_5g;
        this.wlan_host_5g_1 = wlan_host_5g_1;
        this.wlan_host_5g_4 = wlan_host_5g_4;
        this.wlan_bs = wlan_bs;
    }

    /**
     * Every slot starts as an empty bean, which meets those non-null needs.
     */
    public WirelessBean() {
        this.wlan_host_2g = new WirelessHostBean();
        this.wlan_host_5g = new WirelessHostBean();
        this.wlan_host_5g_1 = new WirelessHostBean();
        this.wlan_host_5g_4 = new WirelessHostBean();
        this.wlan_bs = new WirelessBandSteeringBean();
    }

    /**
     * Indexes 0 to 3 return the live slot, so changing the result changes this bean; any index
     * outside 0 to 4 returns null.
     */
    public WirelessHostBean getHostWlanInfo(int index) {
        WirelessHostBean hostBean = null;
        if (index == 0) {
            hostBean = this.wlan_host_2g;
        } else if (index == 1) {
            hostBean = this.wlan_host_5g;
        } else if (index == 2) {
            hostBean = this.wlan_host_5g_1;
        } else if (index == 3) {
            hostBean = this.wlan_host_5g_4;
        } else if (index == 4) {
            // band steering: expose its ssid, key and encryption as a host bean
            hostBean = new WirelessHostBean();
            // Only these three fields are copied; the rest keep the no-argument defaults.
            hostBean.setSsid(this.wlan_bs.ssid);
            hostBean.setKey(this.wlan_bs.key);
            hostBean.setEncryption(this.wlan_bs.encryption);
        }
        return hostBean;
    }

    @Override
    public WirelessBean clone() {
        // Replaces each default slot with that member's clone, so the copy holds none of this
        // bean's host beans.
        WirelessBean copy = new WirelessBean();
        copy.wlan_host_2g = this.wlan_host_2g.clone();
        copy.wlan_host_5g = this.wlan_host_5g.clone();
        copy.wlan_host_5g_1 = this.wlan_host_5g_1.clone();
        copy.wlan_host_5g_4 = this.wlan_host_5g_4.clone();
        copy.wlan_bs = this.wlan_bs.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // o must be exactly WirelessBean, not a subclass. The slots are compared in order, with
        // null matching only null, and the check stops at the first mismatch.
        boolean result = true;
        if(this != o) {
            if(o != null && WirelessBean.class == o.getClass()) {
                WirelessBean other = (WirelessBean)o;
                if(this.wlan_host_2g != null ? !this.wlan_host_2g.equals(other.wlan_host_2g) : other.wlan_host_2g != null) {
                    result = false;
                } else if(this.wlan_host_5g != null ? !this.wlan_host_5g.equals(other.wlan_host_5g) : other.wlan_host_5g != null) {
                    result = false;
                } else if(this.wlan_host_5g_1 != null ? !this.wlan_host_5g_1.equals(other.wlan_host_5g_1) : other.wlan_host_5g_1 != null) {
                    result = false;
                } else if(this.wlan_host_5g_4 != null ? !this.wlan_host_5g_4.equals(other.wlan_host_5g_4) : other.wlan_host_5g_4 != null) {
                    result = false;
                } else {
                    result = this.wlan_bs != null ? this.wlan_bs.equals(other.wlan_bs) : other.wlan_bs == null ? true : false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the slot hashes with multiplier 31 (0x1F), counting null as 0. A wlan_host_2g
        // hash of 1 with the rest 0 gives 1*31*31 = 961, then 961*31*31 = 923521; int overflow
        // wraps.
        int hash2g = this.wlan_host_2g != null ? this.wlan_host_2g.hashCode() : 0;
        int hash = ((hash2g * 0x1F) + (this.wlan_host_5g != null ? this.wlan_host_5g.hashCode() : 0)) * 31;
        int hash5g1 = this.wlan_host_5g_1 != null ? this.wlan_host_5g_1.hashCode() : 0;
        int hash5g4 = this.wlan_host_5g_4 != null ? this.wlan_host_5g_4.hashCode() : 0;
        int hashBs = this.wlan_bs != null ? this.wlan_bs.hashCode() : 0;
        return (((hash + hash5g1) * 0x1F + hash5g4) * 31 + hashBs);
    }

    /**
     * Tries wlan_host_2g, wlan_host_5g, wlan_host_5g_1, wlan_host_5g_4, then wlan_bs, skipping
     * nulls, and returns the first whose ssid CommonUtils.equalsUnquoted accepts. With duplicate
     * SSIDs the earlier slot wins, and no match gives null.
     */
    public WirelessHostBean getWiressHostBeanBySsid(String ssid) {
        WirelessHostBean hostBean = null;
        if(this.wlan_host_2g != null && CommonUtils.equalsUnquoted(this.wlan_host_2g.ssid, ssid, false, true)) {
            hostBean = this.wlan_host_2g;
        } else if(this.wlan_host_5g != null && CommonUtils.equalsUnquoted(this.wlan_host_5g.ssid, ssid, false, true)) {
            hostBean = this.wlan_host_5g;
        } else if(this.wlan_host_5g_1 != null && CommonUtils.equalsUnquoted(this.wlan_host_5g_1.ssid, ssid, false, true)) {
            hostBean = this.wlan_host_5g_1;
        } else if(this.wlan_host_5g_4 != null && CommonUtils.equalsUnquoted(this.wlan_host_5g_4.ssid, ssid, false, true)) {
            hostBean = this.wlan_host_5g_4;
        } else if(this.wlan_bs != null && CommonUtils.equalsUnquoted(this.wlan_bs.ssid, ssid, false, true)) {
            // This copy sets only ssid and key, while getHostWlanInfo(4) also copies encryption.
            hostBean = new WirelessHostBean();
            hostBean.setSsid(this.wlan_bs.ssid);
            hostBean.setKey(this.wlan_bs.key);
        }
        return hostBean;
    }
}

/*
 * Describes one host attached to the router, with its traffic speeds and limits, blocked flag,
 * schedule and domain restrictions. The numeric IP and MAC are also kept as formatted strings.
 * Equality covers the MAC and every numeric and restriction field. The hash is built from those
 * same fields, and sorting uses only is_cur_host.
 */
package com.jaltatia.mf.bean;

import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

import java.io.Serializable;

public class RouterHostInfoBean implements Serializable, Cloneable, Comparable<RouterHostInfoBean> {
    public int is_cur_host = 0;
    public int mItemSuffix;
    public int type;
    public int wifi_mode;
    public int iip;
    public int up_speed;
    public int down_speed;
    public int up_limit;
    public int down_limit;
    public int blocked;
    public long lmac;
    public String hostname;
    /**
     * Starts as "" rather than null because equals calls compareTo on it directly.
     */
    public String limit_time = "";
    public String forbid_domain = "";
    public String ssid;

    public String ip;
    public String mac;
    public boolean cfg_valid;
    public boolean hasPlanRule = false;

    public RouterHostInfoBean() {

    }

    /**
     * ip and mac are derived once, from iip via AppUtil.intToIp and from lmac via
     * AppUtil.formatMacAddress. Changing iip or lmac later does not refresh them, and the empty
     * constructor leaves both null.
     */
    public RouterHostInfoBean(int suffix, int is_cur_host, int type, int wifi_mode, int iip, int up_speed, int down_speed, int up_limit, int down_limit, int blocked, long lmac, String hostname, String limit_time, String forbid_domain) {
        this.mItemSuffix = suffix;
        this.is_cur_host = is_cur_host;
        this.type = type;
        this.wifi_mode = wifi_mode;
        this.iip = iip;
        this.up_speed = up_speed;
        this.down_speed = down_speed;
        this.up_limit = up_limit;
        this.down_limit = down_limit;
        this.blocked = blocked;
        this.lmac = lmac;
        this.hostname = hostname;
        this.limit_time = limit_time;
        this.forbid_domain = forbid_domain;

        this.ip = AppUtil.intToIp(iip);
        this.mac = AppUtil.formatMacAddress(lmac);
    }

    @Override public boolean equals(final Object obj) {
        if (null == obj || (!(obj instanceof RouterHostInfoBean))) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        final RouterHostInfoBean o = (RouterHostInfoBean) obj;
        // A MAC mismatch, compared without case through CommonUtils, rejects early, before the
        // field-by-field check.
        if (!CommonUtils.equalsIgnoreCase(o.mac, mac)) {
            return false;
        }

        // limit_time, forbid_domain and hostname are compared with compareTo, so all three must be
        // non-null on both objects once the MACs match. ip, ssid, mItemSuffix, cfg_valid and
        // hasPlanRule play no part in equality.
        if ((is_cur_host == o.is_cur_host) && (type == o.type) && (wifi_mode == o.wifi_mode) && (iip == o.iip) && (up_limit == o.up_limit) && (down_limit == o.down_limit) && (up_speed == o.up_speed) && (down_speed == o.down_speed) && (lmac == o.lmac) && (blocked == o.blocked) && (0 == limit_time.compareTo(o.limit_time)) && 0 == forbid_domain.compareTo(o.forbid_domain) && 0 == hostname.compareTo(o.hostname)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields that equals compares, except mac, so objects that are equal always hash
        // alike. The cast on lmac keeps only its low 32 bits, and null strings add 0.
        int result = 0;
        result = result * 31 + is_cur_host;
        result = result * 31 + type;
        result = result * 31 + wifi_mode;
        result = result * 31 + iip;
        result = result * 31 + up_speed;
        result = result * 31 + down_speed;
        result = result * 31 + up_limit;
        result = result * 31 + down_limit;
        result = result * 31 + blocked;
        result = result * 31 + (int) lmac;
        result =
                result * 31
                        + ((null == hostname) ? (0) : hostname.hashCode());
        result =
                result * 31
                        + ((null == limit_time) ? (0) : limit_time.hashCode());
        result =
                result
                        * 31
                        + ((null == forbid_domain) ? (0) : forbid_domain
                        .hashCode());

        return result;
    }

    @Override
    public RouterHostInfoBean clone() {
        RouterHostInfoBean result = null;

        try {
            // Makes a field-by-field copy. Because the class implements Cloneable, this call
            // succeeds. If it ever threw, the method would return null.
            result = (RouterHostInfoBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int compareTo(final RouterHostInfoBean another) {
        // Sorting ascending puts higher is_cur_host values first. For example, this 1 and another
        // 0 returns -1, so this host sorts ahead. Two hosts with equal is_cur_host compare as 0
        // even when equals is false.
        return another.is_cur_host - is_cur_host;
    }
}

/*
 * Serializable snapshot of WAN link state, held entirely as ints: protocol, link and PHY status,
 * error code, uptime, up and down speeds, and addresses (IP, netmask, gateway, two DNS servers,
 * plus LAN IP and netmask).
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

public class CloudWanStatusBean implements Serializable{
    public int proto;
    public int ipaddr;
    public int netmask;
    public int gateway;
    public int pri_dns;
    public int snd_dns;
    public int link_status;
    public int error_code;
    public int up_time;
    public int mUpSpeed;
    public int mDownSpeed;
    public int phy_status;
    public int mLanIp;
    public int mLanNetmask;

    /**
     * Parameter order differs from field order: link_status comes second, and error_code and
     * phy_status come before up_time, so callers must follow this signature rather than the field
     * list.
     */
    public CloudWanStatusBean(int proto, int link_status, int ipaddr, int netmask, int gateway, int pri_dns,
                              int snd_dns, int error_code, int phy_status, int up_time, int upSpeed, int downSpeed,
                              int lanIp, int lanNetmask) {
        this.proto = proto;
        this.link_status = link_status;
        this.ipaddr = ipaddr;
        this.netmask = netmask;
        this.gateway = gateway;
        this.pri_dns = pri_dns;
        this.snd_dns = snd_dns;
        this.error_code = error_code;
        this.phy_status = phy_status;
        this.up_time = up_time;
        this.mUpSpeed = upSpeed;
        this.mDownSpeed = downSpeed;
        this.mLanIp = lanIp;
        this.mLanNetmask = lanNetmask;
    }

    public CloudWanStatusBean() {
    }
}

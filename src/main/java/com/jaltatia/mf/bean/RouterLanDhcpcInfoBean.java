/*
 * Holds the LAN DHCP-client state as ints: the address, netmask, gateway and both DNS servers,
 * plus the link status, error code and uptime.
 */
package com.jaltatia.mf.bean;

public class RouterLanDhcpcInfoBean {
    public int ipAddr;
    public int netmask;
    public int gateway;
    public int priDns;
    public int sndDns;
    public int linkStatus;
    public int errorCode;
    public int uptime;

    /**
     * Stores each argument unchanged. Unlike RouterHostInfoBean, no dotted-string address is
     * derived here.
     */
    public RouterLanDhcpcInfoBean(int ipAddr, int netmask,
                                  int gateway, int priDns, int sndDns,
                                  int linkStatus, int errorCode, int uptime) {
        this.ipAddr = ipAddr;
        this.netmask = netmask;
        this.gateway = gateway;
        this.priDns = priDns;
        this.sndDns = sndDns;
        this.linkStatus = linkStatus;
        this.errorCode = errorCode;
        this.uptime = uptime;
    }
}

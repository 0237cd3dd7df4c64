/*
 * Holds DHCP server settings as ints: enable and auto flags, address pool start and end, lease
 * time, gateway and two DNS servers.
 */
package com.jaltatia.mf.bean;

public class DhcpConfigBean {
    public int mEnable;
    public int mAuto;
    public int mPoolStart;
    public int mPoolEnd;
    public int mLeaseTime;
    public int mGateway;
    public int mPriDns;
    public int mSndDns;

    /**
     * The dnsAuto parameter fills mAuto; otherwise the argument order matches the field order.
     */
    public DhcpConfigBean(int enable, int dnsAuto, int startAddr,
                          int endAddr, int leasetime, int gatewayAddr, int priDns, int sndDns) {
        this.mEnable = enable;
        this.mAuto = dnsAuto;
        this.mPoolStart = startAddr;
        this.mPoolEnd = endAddr;
        this.mLeaseTime = leasetime;
        this.mGateway = gatewayAddr;
        this.mPriDns = priDns;
        this.mSndDns = sndDns;
    }

    public DhcpConfigBean() {
    }
}

/*
 * Pairs a DHCP-client detection status with an IP address held as an int.
 */
package com.jaltatia.mf.bean;

public class RouterDetectDhcpClientBean {
    public int mStatus;
    public int mIp;

    public RouterDetectDhcpClientBean(int status, int ip) {
        this.mStatus = status;
        this.mIp = ip;
    }
}

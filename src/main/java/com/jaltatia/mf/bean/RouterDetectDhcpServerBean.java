/*
 * Pairs a DHCP-server detection status with a result code, both as ints.
 */
package com.jaltatia.mf.bean;

public class RouterDetectDhcpServerBean {
    public int mStatus;
    public int mResult;

    public RouterDetectDhcpServerBean(int status,int result){
        this.mStatus = status;
        this.mResult = result;
    }
}

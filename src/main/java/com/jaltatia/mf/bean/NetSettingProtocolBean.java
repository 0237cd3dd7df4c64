/*
 * Holds one set of WAN connection settings: the WAN type and rate, plus the static, DHCP and PPPoE
 * parameters. All values are public fields. The full constructor fills them, or callers set them
 * one by one after the empty constructor. The class is Serializable, so an instance can be passed
 * or stored as a whole.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

public class NetSettingProtocolBean implements Serializable {
    public int mWanType;
    public int mWanRate;

    /**
     * The static IP address, netmask, gateway and DNS values are held as ints, not dotted strings,
     * so any text form must be built by the caller.
     */
    public int mStaticIpAddr;
    public int mStaticNetmask;
    public int mStaticGateway;
    public int mStaticMtu;
    public int mStaticPridns;
    public int mStaticSnddns;

    public int mDhcpMtu;

    public int mPppoeDialMode;
    public int mPppoeConnMode;
    public int mPppoeMtu;

    public String mDhcpHostName;
    public String mPppoeUsername;
    public String mPppoePassword;
    public String mPppoeServer;
    public String mPppoeAccess;

    /**
     * Leaves every int at 0 and every String at null until the caller assigns them.
     */
    public NetSettingProtocolBean() {

    }

    /**
     * Copies each argument into the field of matching meaning, in declaration order. No value is
     * checked or converted.
     */
    public NetSettingProtocolBean(int wan_type, int wan_rate, int static_ip_addr,
                                  int static_netmask, int static_gateway, int static_mtu,
                                  int static_pridns, int static_snddns, int mDhcpMtu,
                                  int pppoe_dial_mode, int pppoe_conn_mode, int pppoe_mtu,
                                  String dhcp_host_name, String pppoe_username,
                                  String pppoe_password, String pppoe_server,
                                  String pppoe_access) {
        this.mWanType = wan_type;
        this.mWanRate = wan_rate;

        this.mStaticIpAddr = static_ip_addr;
        this.mStaticNetmask = static_netmask;
        this.mStaticGateway = static_gateway;
        this.mStaticMtu = static_mtu;
        this.mStaticPridns = static_pridns;
        this.mStaticSnddns = static_snddns;

        // The parameter has the same name as the field, so `this.` is required here, or the
        // assignment would only rewrite the parameter.
        this.mDhcpMtu = mDhcpMtu;

        this.mPppoeDialMode = pppoe_dial_mode;
        this.mPppoeConnMode = pppoe_conn_mode;
        this.mPppoeMtu = pppoe_mtu;
        this.mDhcpHostName = dhcp_host_name;
        this.mPppoeUsername = pppoe_username;
        this.mPppoePassword = pppoe_password;
        this.mPppoeServer = pppoe_server;
        this.mPppoeAccess = pppoe_access;
    }
}

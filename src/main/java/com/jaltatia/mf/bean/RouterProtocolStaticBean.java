/*
 * Serializable holder of static WAN settings; unlike the DHCP bean, the address, gateway, mask and
 * DNS fields here are ints, not strings.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

/**
 * 获取各口联网信息 与 wan口联网方式信息 使用的bean类
 */
public class RouterProtocolStaticBean implements Serializable {
    public int auto;
    public String wan_type;
    public String proto;
    public int ipaddr;
    public int gateway;
    public int netmask;
    public int mtu;
    public int pri_dns;
    public int snd_dns;
    public String ifname;
}

/*
 * Plain Serializable record of DHCP-style WAN settings, with public fields and no logic; strings
 * default to null and ints to 0 until assigned.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

/**
 * 获取各口联网信息 与 wan口联网方式信息 使用的bean类
 */
public class RouterProtocolDhcpBean implements Serializable {
    public int auto;
    public String wan_type;
    public String proto;
    public String pri_dns;
    public String hostname;
    public int mtu;
    public String snd_dns;
    public String dns_mode;
    public String ifname;
    public int enable_broadcast;
}

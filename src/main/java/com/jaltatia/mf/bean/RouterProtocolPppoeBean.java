/*
 * Serializable holder of PPPoE WAN settings as public fields with no behaviour; nothing validates
 * them, so values stay exactly as assigned, with strings null and ints 0 by default.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

/**
 * 获取各口联网信息 与 wan口联网方式信息 使用的bean类
 */
public class RouterProtocolPppoeBean implements Serializable {
    public int auto;
    public String wan_type;
    public String proto;
    public String username;
    public String password;
    public String server;
    public int dial_mode;
    public int connect;
    public int conn_mode;
    public String keepalive;
    public String ip_mode;
    public int mtu;
    public String dns_mode;
    public String ifname;
    public String access;
    public String parent;
}

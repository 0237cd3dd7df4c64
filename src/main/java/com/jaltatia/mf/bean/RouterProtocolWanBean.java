/*
 * Serializable holder of a WAN port's base settings; here wan_type is an int, while the protocol
 * beans store it as a String.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

/**
 * 获取各口联网信息 与 wan口联网方式信息 使用的bean类
 */
public class RouterProtocolWanBean implements Serializable {
    public int auto;
    public int wan_type;
    public String proto;
    public String fac_macaddr;
    public int wan_rate;
    public String ifname;
}

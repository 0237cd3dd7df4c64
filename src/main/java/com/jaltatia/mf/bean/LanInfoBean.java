/*
 * LAN settings as strings; the int constructor writes mode as decimal text and converts IP,
 * netmask and the long MAC through AppUtil formatters.
 */
package com.jaltatia.mf.bean;

import com.jaltatia.mf.util.AppUtil;

public class LanInfoBean  {
    public String ip_mode;
    public String ipaddr;
    public String netmask;
    public String macaddr;
    public LanInfoBean() {
    }

    public LanInfoBean(int mode,int ip,int netmask,long macaddr) {
        this.ip_mode = "" + mode;
        this.ipaddr = AppUtil.intToIp(ip);
        this.netmask = AppUtil.intToIp(netmask);
        this.macaddr = AppUtil.formatMacAddress(macaddr);
    }
}

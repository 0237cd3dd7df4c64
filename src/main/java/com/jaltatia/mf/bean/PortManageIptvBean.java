/*
 * Holds IPTV port settings as strings and decides from them whether the main router has been
 * configured.
 */
package com.jaltatia.mf.bean;

public class PortManageIptvBean {
    public String enable;
    public String uplink_phy;
    public String downlink_phy;
    public String downlink_dev;


    /**
     * True when uplink_phy is not "-1", or when downlink_phy is not "-1" and downlink_dev equals
     * FF-FF-FF-FF-FF-FF in any case. For example, uplink "-1", downlink "2" and dev
     * "ff-ff-ff-ff-ff-ff" gives true. uplink_phy must be non-null.
     */
    public boolean mainRouterBeenSet() {
        return !uplink_phy.equals("-1") || (!downlink_phy.equals("-1") && downlink_dev
                .equalsIgnoreCase("FF-FF-FF-FF-FF-FF"));
    }

    @Override
    public String toString() {
        return "enable = " + enable + ", uplink_phy = " + uplink_phy + ", downlink_phy = " + downlink_phy + ", downlink_dev = " + downlink_dev;
    }
}

/*
 * Holds one multi-WAN entry: the WAN port and its enable flag as strings.
 */
package com.jaltatia.mf.bean;

public class PortManageMwanBean {
    public String wan_phy;
    public String enable;

    @Override public String toString() {
        return "wan_phy = " + wan_phy + ", enable = " + enable;
    }
}

/*
 * Describes one device in port management: its MAC, name and capabilities as strings, and a list
 * of per-port PortManagePhyInfoBean entries.
 */
package com.jaltatia.mf.bean;

import java.util.ArrayList;

public class PortManageDevInfoBean {
    public String mac;
    public String phy_num;
    public String power_pos;
    public String online;
    public String cap;
    public String svlan;
    public String name;
    public ArrayList<String> sfp_capability;
    public ArrayList<String> sub_func;
    public ArrayList<PortManagePhyInfoBean> phy_info;

    @Override
    public String toString() {
        // The String fields print as "null" when unset, but the three lists are dereferenced. So
        // sfp_capability, sub_func and phy_info must all be non-null, or this throws
        // NullPointerException.
        return "mac = " + mac + ", phy_num = " + phy_num + ", power_pos = " + power_pos + ", online = " + online + ", cap = " + cap + ", svlan = " + svlan + ", name = " + name + ", sfp_capability = " + sfp_capability.toString() + ", sub_func = " + sub_func.toString() + ", phy_info = " + phy_info.toString();
    }
}

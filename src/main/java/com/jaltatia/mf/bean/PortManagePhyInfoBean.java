/*
 * Holds the status of one physical port: its role, type and speed as strings.
 * PortManageDevInfoBean lists these entries in phy_info.
 */
package com.jaltatia.mf.bean;

public class PortManagePhyInfoBean {
    public String phy;
    public String status;
    public String role;
    public String type;
    public String speed;

    @Override
    public String toString() {
        return "phy = " + phy + ", status = " + status + ", role = " + role + ", type = " + type + ", speed = " + speed;
    }
}

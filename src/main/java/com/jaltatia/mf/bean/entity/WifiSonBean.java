/*
 * Describes one device: its address in int, long and string forms, an idx, firmware and hardware
 * versions, model, name, host and guest station counts and an upgrade-support flag.
 */
package com.jaltatia.mf.bean.entity;

public class WifiSonBean {
    public int iip;//逻辑ip
    public long lmac;
    public String ip;
    public String mac;
    public String idx;
    public String cur_fw_version;
    public String newest_fw_version;
    public String hw_version;
    public String model;
    public String name;
    public int sta_num_host;
    public int sta_num_guest;
    public int support_ol_upgrade;
}

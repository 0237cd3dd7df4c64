/*
 * Holds one band's SSID, band, display name, enabled flag and terminal count; the constructors set
 * only ssid, band and optionally isEnabled, and the other fields are assigned directly.
 */
package com.jaltatia.mf.bean;

public class RouterStatus {
    public String ssid;
    public String band;
    public String bandName;
    public boolean isEnabled;
    public int connectedTerminalCount;

    public RouterStatus(String ssid, String band) {
        this.ssid = ssid;
        this.band = band;
    }

    public RouterStatus(String ssid, String band, boolean isEnabled) {
        this.ssid = ssid;
        this.band = band;
        this.isEnabled = isEnabled;
    }
}

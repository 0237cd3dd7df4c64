/*
 * Guest network settings: eight int fields covering enable, encryption, access rights, upload,
 * download, time limit, duration and limit type, plus SSID and key strings. The empty constructor
 * leaves the ints at zero and the strings null, and toString lists every field, the key included.
 */
package com.jaltatia.mf.bean;

public class GuestNetSettingBean {

    public int enabled;

    public int encrypt;

    public int accright;

    public int upload;

    public int download;

    public int timeLimit;

    public int duration;

    public int limitType;

    public String ssid;

    public String key;

    public GuestNetSettingBean() {
    }

    /**
     * Parameter order matches field declaration order, so ssid and key come last after the eight
     * ints.
     */
    public GuestNetSettingBean(int enabled, int encrypt, int accright, int upload, int download, int timeLimit, int duration, int limitType, String ssid, String key) {
        this.enabled = enabled;
        this.encrypt = encrypt;
        this.accright = accright;
        this.upload = upload;
        this.download = download;
        this.timeLimit = timeLimit;
        this.duration = duration;
        this.limitType = limitType;
        this.ssid = ssid;
        this.key = key;
    }

    @Override
    public String toString() {
        return "GuestNetSettingBean{" +
                "enabled=" + enabled +
                ", encrypt=" + encrypt +
                ", accright=" + accright +
                ", upload=" + upload +
                ", download=" + download +
                ", timeLimit=" + timeLimit +
                ", duration=" + duration +
                ", limitType=" + limitType +
                ", ssid='" + ssid + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}

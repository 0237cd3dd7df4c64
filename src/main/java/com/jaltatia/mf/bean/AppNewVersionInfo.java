/*
 * Holds a new app version's numeric code and size, display name, change log and URL as public
 * mutable fields; the empty constructor leaves them zero or null.
 */
package com.jaltatia.mf.bean;

public class AppNewVersionInfo {
    public int mVersionCode;
    public int mSize;
    public String mVersionName;
    public String mVersionLog;
    public String mAppUrl;

    public AppNewVersionInfo() {
    }

    public AppNewVersionInfo(int mVersionCode, int mSize, String mVersionName, String mVersionLog, String mAppUrl) {
        this.mVersionCode = mVersionCode;
        this.mSize = mSize;
        this.mVersionName = mVersionName;
        this.mVersionLog = mVersionLog;
        this.mAppUrl = mAppUrl;
    }
}

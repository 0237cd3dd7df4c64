/*
 * Firmware upgrade query result: action status, error code, current and new version strings,
 * notify text and release log, all public; the empty constructor leaves them zero or null.
 */
package com.jaltatia.mf.bean;

public class FwUpgradeInfoBean {

    public int mActionStatus;
    public int mErrorCode;
    public String mCurrentVersion;
    public String mNewVersion;
    public String mNewNotify;
    public String mReleaseLog;

    public FwUpgradeInfoBean() {
    }

    public FwUpgradeInfoBean(int actionStatus, int errorCode, String currentVersion, String newVersion, String newNotify, String releaseLog) {
        this.mActionStatus = actionStatus;
        this.mErrorCode = errorCode;
        this.mCurrentVersion = currentVersion;
        this.mNewVersion = newVersion;
        this.mNewNotify = newNotify;
        this.mReleaseLog = releaseLog;
    }
}

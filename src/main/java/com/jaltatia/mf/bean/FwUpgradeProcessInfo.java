/*
 * Firmware upgrade progress snapshot holding action status, error code, download status and
 * download progress as public ints, all settable at once through the four-argument constructor.
 */
package com.jaltatia.mf.bean;

public class FwUpgradeProcessInfo  {
    public int mActionStatus;
    public int mErrorCode;
    public int mDownloadStatus;
    public int mDownloadProgress;

    public FwUpgradeProcessInfo() {
    }

    public FwUpgradeProcessInfo(int actionStatus, int errorCode, int downloadStatus, int downloadProgress) {
        this.mActionStatus = actionStatus;
        this.mErrorCode = errorCode;
        this.mDownloadStatus = downloadStatus;
        this.mDownloadProgress = downloadProgress;
    }
}

/*
 * Collects the WDS settings of four bands (2g, 5g, 5g1, 5g4) and reports which one is in use. Both
 * lookups scan the bands in that fixed order and stop at the first match, so an earlier band wins
 * when several qualify.
 */
package com.jaltatia.mf.bean;

import com.jaltatia.mf.util.CommonUtils;

/**
 * WDS功能使用到的bean类
 */
public class RouterWdsInfo {

    public WdsRouterBasicInfo wds2GInfo;
    public WdsRouterBasicInfo wds5GInfo;
    public WdsRouterBasicInfo wds5G1Info;
    public WdsRouterBasicInfo wds5G4Info;
    /**
     * Stays -1 until getValidRouterWds finds a band, then holds 0 to 3 in the same order as the
     * constructor arguments.
     */
    public int mCurrentBand = -1;

    public RouterWdsInfo(WdsRouterBasicInfo wds2GInfo, WdsRouterBasicInfo wds5GInfo, WdsRouterBasicInfo wds5G1Info, WdsRouterBasicInfo
            wds5G4Info) {
        this.wds2GInfo = wds2GInfo;
        this.wds5GInfo = wds5GInfo;
        this.wds5G1Info = wds5G1Info;
        this.wds5G4Info = wds5G4Info;
    }

    /**
     * Returns the index 0 to 3 of the first band whose isOpen is true, or -1 if none is; all four
     * infos must be non-null.
     */
    public int getOpenWdsBand() {
        if (wds2GInfo.isOpen()) {
            return 0;//2.4G
        }
        if (wds5GInfo.isOpen()) {
            return 1;
        }
        if (wds5G1Info.isOpen()) {
            return 2;
        }
        if (wds5G4Info.isOpen()) {
            return 3;
        }
        return -1;
    }

    /**
     * Picks the first band whose SSID is not null or blank per CommonUtils.isNullOrBlank, records
     * its index in mCurrentBand and returns it. For example, a blank 2g SSID and a set 5g SSID
     * give mCurrentBand 1 and wds5GInfo. It ignores mEnable, and when no band qualifies it returns
     * null and leaves mCurrentBand unchanged.
     */
    public WdsRouterBasicInfo getValidRouterWds() {
        if (!CommonUtils.isNullOrBlank(wds2GInfo.mSsid)) {
            mCurrentBand = 0;
            return wds2GInfo;
        }
        if (!CommonUtils.isNullOrBlank(wds5GInfo.mSsid)) {
            mCurrentBand = 1;
            return wds5GInfo;
        }
        if (!CommonUtils.isNullOrBlank(wds5G1Info.mSsid)) {
            mCurrentBand = 2;
            return wds5G1Info;
        }

        if (!CommonUtils.isNullOrBlank(wds5G4Info.mSsid)) {
            mCurrentBand = 3;
            return wds5G4Info;
        }
        return null;
    }

}

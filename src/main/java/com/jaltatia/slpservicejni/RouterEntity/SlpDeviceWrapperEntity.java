package com.jaltatia.slpservicejni.RouterEntity;

import com.jaltatia.mf.bean.RouterDiscoverDatagram;

import java.util.ArrayList;

/**
 * Pairs the routers found by a discovery with its error code, both fixed at construction.
 */
public class SlpDeviceWrapperEntity {

    private ArrayList<RouterDiscoverDatagram> mDeviceList;
    private int    mErrorCode;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through.
     */
    public SlpDeviceWrapperEntity( ArrayList<RouterDiscoverDatagram> value, int errorCode ) {
        mDeviceList = value;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns that same list, so callers can change what the wrapper holds.
     */
    public ArrayList<RouterDiscoverDatagram> getDeviceList() {
        return mDeviceList;
    }
}

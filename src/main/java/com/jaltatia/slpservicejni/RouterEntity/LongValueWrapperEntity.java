package com.jaltatia.slpservicejni.RouterEntity;

/**
 * Pairs a long result with its error code, both fixed at construction.
 */
public class LongValueWrapperEntity {

    private long mLongValue;
    private int    mErrorCode;

    /**
     * There are no setters, so the value and the error code never change after construction.
     */
    public LongValueWrapperEntity( long value, int errorCode ) {
        mLongValue = value;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public long getLongValue() {
        return mLongValue;
    }
}

package com.jaltatia.slpservicejni.RouterEntity;

/**
 * Pairs an int result with its error code, both fixed at construction.
 */
public class IntValueWrapperEntity {

    private int mIntValue;
    private int    mErrorCode;

    /**
     * There are no setters, so the value and the error code never change after construction.
     */
    public IntValueWrapperEntity( int value, int errorCode ) {
        mIntValue = value;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getIntValue() {
        return mIntValue;
    }
}

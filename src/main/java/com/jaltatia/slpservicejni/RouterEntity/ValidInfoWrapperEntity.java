package com.jaltatia.slpservicejni.RouterEntity;

/**
 * Pairs the validity rule of a value with its error code, both fixed at construction.
 */
public class ValidInfoWrapperEntity {

    private String mValidInfo;
    private int    mErrorCode;

    /**
     * The rule is stored as given, null included, and never changes after construction.
     */
    public ValidInfoWrapperEntity( String value, int errorCode ) {
        mValidInfo = value;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getValidInfo() {
        return mValidInfo;
    }
}

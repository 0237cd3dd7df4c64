package com.jaltatia.slpservicejni.RouterEntity;

/**
 * Pairs a property read from the router with its error code, both fixed at construction.
 */
public class SlpPropertyWrapperEntity {

    private String mProperty;
    private int    mErrorCode;

    /**
     * The property is stored as given, null included, and never changes after construction.
     */
    public SlpPropertyWrapperEntity( String value, int errorCode ) {
        mProperty = value;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getProperty() {
        return mProperty;
    }
}

/*
 * Holds a string result together with an integer error code; the constructor sets both and the
 * getters only return them.
 */
package com.jaltatia.slpservicejni.RouterEntity;

public class StringValueWrapperEntity {

    private String mStringValue;
    private int    mErrorCode;

    public StringValueWrapperEntity( String value, int errorCode ) {
        mStringValue = value;
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getStringValue() {
        return mStringValue;
    }
}

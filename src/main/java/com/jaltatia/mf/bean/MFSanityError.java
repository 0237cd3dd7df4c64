/*
 * Mutable error with a numeric code and a message; both are set at construction and can be
 * replaced later through setters.
 */
package com.jaltatia.mf.bean;

public class MFSanityError  {
    private int mErrorCode;
    private String mErrorMsg;
    public MFSanityError(int errorC,String errorMsg){
        mErrorCode = errorC;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}

/*
 * Checked exception carrying an integer error code and a message, with optional method and error
 * strings. Setters can replace all four after it is built.
 */
package com.jaltatia.mf.bean.entity;

public class TPException extends Exception {
    private String method;
    private String error;

    private int errorCode; // Custom error code
    private String message; // error description

    /**
     * Leaves method and error null; the message is stored only in this class's own field.
     */
    public TPException(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TPException(String method, String error, int errorCode, String message) {
        this.method = method;
        this.error = error;
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the private field, since the constructors never pass the message to Exception.
     * Throwable's getLocalizedMessage and toString read it through this method.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getMethod() {
        return method;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}

/*
 * Minimal response holder: an integer error code and a message string.
 */
package com.jaltatia.mf.bean.entity;

public class CloudDefaultRsp {
    public int error_code;
    public String msg;
}

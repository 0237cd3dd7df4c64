/*
 * Error code that stays -1 until assigned, with an optional LoginDataEntity payload.
 */
package com.jaltatia.mf.bean.entity;

public class ErrorCodeRsp {
    public int error_code = -1;
    public LoginDataEntity data;
}

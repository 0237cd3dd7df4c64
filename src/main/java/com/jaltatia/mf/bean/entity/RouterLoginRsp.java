/*
 * Login result: error code, an stok string and a LoginDataEntity payload.
 */
package com.jaltatia.mf.bean.entity;

public class RouterLoginRsp {
    public int error_code;
    public String stok;
    public LoginDataEntity data;
}

/*
 * Response carrying only an integer error code.
 */
package com.jaltatia.mf.bean.entity;

public class RouterWanStatusRsp {
    public int error_code;
}

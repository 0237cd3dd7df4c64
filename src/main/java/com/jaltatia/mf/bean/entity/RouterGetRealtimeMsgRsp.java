/*
 * Error code plus a SystemEntity holding the list of realtime push messages.
 */
package com.jaltatia.mf.bean.entity;

public class RouterGetRealtimeMsgRsp {
    public int error_code;
    public SystemEntity system;
}

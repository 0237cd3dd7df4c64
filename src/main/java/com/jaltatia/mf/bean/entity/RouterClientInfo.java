/*
 * Two strings: the connect status and the disconnect reason.
 */
package com.jaltatia.mf.bean.entity;

public class RouterClientInfo {
    public String connect_status;
    public String disconnect_reason;
}

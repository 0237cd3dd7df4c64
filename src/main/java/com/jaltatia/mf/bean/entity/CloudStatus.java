/*
 * Wraps a single RouterClientInfo holding the connect status and disconnect reason.
 */
package com.jaltatia.mf.bean.entity;

public class CloudStatus {
    public RouterClientInfo client_info;
}

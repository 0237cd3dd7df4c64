/*
 * Push message holding a method name, an integer id and nested CloudPushParams.
 */
package com.jaltatia.mf.bean.entity;

public class CloudPushEvent {
    public String method;
    public CloudPushParams params;
    public int id;
}

/*
 * Parameters of a push: device id, event name and its CloudEventAttribute.
 */
package com.jaltatia.mf.bean.entity;

public class CloudPushParams {
    public String deviceId;
    public String event;
    public CloudEventAttribute attribute;
}

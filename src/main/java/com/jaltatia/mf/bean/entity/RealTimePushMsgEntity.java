/*
 * Pairs an event name with its CloudEventAttribute; SystemEntity keeps these in maps.
 */
package com.jaltatia.mf.bean.entity;

public class RealTimePushMsgEntity {
    public String event;
    public CloudEventAttribute attribute;
}

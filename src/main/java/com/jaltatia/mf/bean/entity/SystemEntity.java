/*
 * Holds a list of maps, each from a string key to a RealTimePushMsgEntity.
 */
package com.jaltatia.mf.bean.entity;

import java.util.List;
import java.util.Map;

public class SystemEntity {
    public List<Map<String, RealTimePushMsgEntity>> realtime_push_msg;
}

/*
 * Holds the attributes of one pushed event, with encodeType defaulting to UTF-8. The numeric
 * constructor stores time and runtime as decimal strings, and getMac hands back the stored MAC run
 * through CommonUtils.formatMacAddress.
 */
package com.jaltatia.mf.bean.entity;

import com.jaltatia.mf.util.CommonUtils;

public class CloudEventAttribute {
    public String encodeType = "UTF-8";
    public String time;
    public String runtime;
    public String content;
    public String msgId;
    public String mac;
    public String eventType;
    public String pluginId;
    public int displayType;
    public int retainedMessageBar;

    public CloudEventAttribute() {
    }

    /**
     * String concatenation turns the ints into text, e.g. 42 becomes "42".
     */
    public CloudEventAttribute(int time, int runtime, String content, String msgId) {
        this.time = time + "";
        this.runtime = runtime + "";
        this.content = content;
        this.msgId = msgId;
    }

    /**
     * Returns null when no MAC is set, so callers must check.
     */
    public String getMac() {
        String mac = null;
        if (this.mac != null) {
            mac = CommonUtils.formatMacAddress(this.mac);
        }
        return mac;
    }
}

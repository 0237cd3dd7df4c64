/*
 * Log item that also carries an hhmm string beside its content and time.
 */
package com.jaltatia.mf.bean.entity;

public class LogItemMsg extends LogItem {
    public String hhmm;

    public LogItemMsg(String hhmm, String content, String time) {
        super(content, time);
        this.hhmm = hhmm;
    }
}

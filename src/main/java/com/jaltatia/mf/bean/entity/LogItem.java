/*
 * Log entry pairing content text with a time string, given as dateTime.
 */
package com.jaltatia.mf.bean.entity;

public class LogItem {
    public String content;
    public String time;

    public LogItem(String content, String dateTime) {
        this.content = content;
        this.time = dateTime;
    }
}

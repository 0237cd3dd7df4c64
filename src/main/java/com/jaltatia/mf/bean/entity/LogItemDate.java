/*
 * Log item tagged with a yymmdd date string; equality looks only at that date.
 */
package com.jaltatia.mf.bean.entity;

public class LogItemDate extends LogItem {
    public String yymmdd;
    public LogItemDate(String date, String content, String time) {
        super(content, time);
        this.yymmdd = date;
    }

    /**
     * Items with the same yymmdd are equal whatever their content or time. A null yymmdd on either
     * side throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LogItemDate) {
            return ((LogItemDate) o).yymmdd.compareTo(yymmdd) == 0;
        } else {
            return false;
        }
    }
}

/*
 * Holds one guest-network timing entry: a name, start and end time strings, an item suffix number,
 * and one int value for each weekday. The no-argument constructor leaves every weekday at 1, while
 * the full constructor stores each argument exactly as given.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

public class GuestTimingItemBean implements Serializable {
    public int itemSuffix;
    /**
     * All seven weekday fields start at 1, so a bean made with the empty constructor has every day
     * set to 1.
     */
    public int mon = 1;
    public int tue = 1;
    public int wed = 1;
    public int thu = 1;
    public int fri = 1;
    public int sat = 1;
    public int sun = 1;
    public String name;
    public String startTime;
    public String endTime;

    public GuestTimingItemBean() {
    }

    public GuestTimingItemBean(int itemSuffix, int mon, int tue, int wed, int thu, int fri, int sat, int sun,
            String name, String startTime, String endTime) {
        this.itemSuffix = itemSuffix;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}

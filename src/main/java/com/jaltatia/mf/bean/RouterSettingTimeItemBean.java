/*
 * Represents one scheduled time rule: a name, start and end time strings, and one int switch for
 * each weekday from Monday to Sunday. Instances are compared by content through equals, which
 * ignores itemSuffix.
 */
package com.jaltatia.mf.bean;

import java.io.Serializable;

// 用于各功能界面中的时间选择item
public class RouterSettingTimeItemBean implements Serializable {
    public int itemSuffix;
    public String startTime;
    public String endTime;
    public String name;
    public int mon;
    public int tue;
    public int wed;
    public int thu;
    public int fri;
    public int sat;
    public int sun;

    /**
     * Defaults itemSuffix to -1 and all seven day fields to 1; name, startTime and endTime stay
     * null until assigned.
     */
    public RouterSettingTimeItemBean() {
        itemSuffix = -1;
        mon = 1;
        tue = 1;
        wed = 1;
        thu = 1;
        fri = 1;
        sat = 1;
        sun = 1;
    }

    public RouterSettingTimeItemBean(int itemSuffix, int mon, int tue, int wed, int thu, int fri, int sat, int sun, String name,
                                     String startTime, String endTime) {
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

    /**
     * Two items are equal when both times, the name and all seven day values match; itemSuffix is
     * not compared, so the same rule stored under different suffixes counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof RouterSettingTimeItemBean)) {
            return false;
        }
        RouterSettingTimeItemBean bean = (RouterSettingTimeItemBean) obj;
        // Calls equals on this object's three strings, so they must be non-null here; a null
        // string on the other side just compares unequal.
        return startTime.equals(bean.startTime) && endTime.equals(bean.endTime) && name.equals(bean.name) &&
                mon == bean.mon && tue == bean.tue && wed == bean.wed && thu == bean.thu && fri == bean.fri
                && sat == bean.sat && sun == bean.sun;
    }
}

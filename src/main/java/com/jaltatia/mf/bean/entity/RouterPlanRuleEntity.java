/*
 * Models a weekly rule: a name, one int flag per weekday and start and end times as strings. Flags
 * are read in Monday-first order by getAllDays, toRepeat and isRepeatRight, and setIndexDay writes
 * them by index, so 0 is Monday and 6 is Sunday. toTime and toRepeat build display text.
 * isTimeRight and isRepeatRight check the rule before it is used.
 */
package com.jaltatia.mf.bean.entity;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.CommonUtils;

import java.io.Serializable;

public class RouterPlanRuleEntity implements Serializable, Cloneable {
    public String name;
    public int mon;
    public int tue;
    public int wed;
    public int thu;
    public int fri;
    public int sat;
    public int sun;
    public String end_time;
    public String start_time;

    /**
     * Builds a new array on each call, so writing to it leaves the rule unchanged.
     */
    public int[] getAllDays() {
        int[] result = {mon, tue, wed, thu, fri, sat, sun};
        return result;
    }

    /**
     * An index outside 0..6 is ignored without any error.
     */
    public void setIndexDay(int index, int value) {
        if (index < 0 || index >= 7)
            return;

        switch (index) {
            case 0:
                mon = value;
                break;
            case 1:
                tue = value;
                break;
            case 2:
                wed = value;
                break;
            case 3:
                thu = value;
                break;
            case 4:
                fri = value;
                break;
            case 5:
                sat = value;
                break;
            case 6:
                sun = value;
                break;
        }
    }

    /**
     * Sets all seven flags to val, e.g. 1 selects every day and 0 clears them.
     */
    public void setDefaultAllDay(int val) {
        for (int index = 0; index < 7; index++) {
            setIndexDay(index, val);
        }
    }

    public String getStartTime() {
        return start_time;
    }

    public void setStartTime(String startTime) {
        this.start_time = startTime;
    }

    public String getEndTime() {
        return end_time;
    }

    public void setEndTime(String endTime) {
        this.end_time = endTime;
    }

    /**
     * For example 08:00 and 17:30 give "08:00-17:30"; a null time shows as "null".
     */
    public String toTime() {
        return getStartTime() + "-" + getEndTime();
    }

    /**
     * Appends the resource name of each day whose flag is exactly 1, each name preceded by a
     * space, so the result starts with a space or is empty. The string array needs seven entries
     * in Monday-first order.
     */
    public String toRepeat() {
        String days = "";
        int[] allDays = {mon, tue, wed, thu, fri, sat, sun};
        String[] dayArrays = MainApplication.getContext().getResources().getStringArray(R.array.ruler_repeat_simple);
        for (int i = 0; i < allDays.length; i++) {
            if (allDays[i] == 1)
                days += " " + dayArrays[i];
        }
        return days;
    }

    /**
     * True only if start is strictly before end on the same day, comparing hours first and then
     * minutes. For example 08:30-09:00 passes, while 09:00-09:00 and 22:00-06:00 fail. Blank times
     * or non-numeric parts give false.
     */
    public boolean isTimeRight() {
        if (CommonUtils.isNullOrBlank(start_time) || CommonUtils.isNullOrBlank(end_time))
            return false;
        String[] startTime = getStartTime().split(":");
        String[] endTime = getEndTime().split(":");

        try {
            if (Integer.parseInt(startTime[0]) < Integer.parseInt(endTime[0]))
                return true;
            if (Integer.parseInt(startTime[0]) == Integer.parseInt(endTime[0])) {
                if (Integer.parseInt(startTime[1]) < Integer.parseInt(endTime[1]))
                    return true;
            }
        }catch (NumberFormatException e){
            return false;
        }
        return false;
    }

    /**
     * At least one flag must equal exactly 1; any other nonzero value does not count.
     */
    public boolean isRepeatRight() {
        int[] allDays = {mon, tue, wed, thu, fri, sat, sun};
        for (int i = 0; i < allDays.length; i++) {
            if (allDays[i] == 1)
                return true;
        }
        return false;
    }

    /**
     * Object.clone gives a field-by-field copy. The strings are shared but immutable, so setting
     * fields on the copy leaves the original unchanged. The catch cannot run, because the class
     * implements Cloneable.
     */
    @Override
    public RouterPlanRuleEntity clone() {
        RouterPlanRuleEntity o = null;
        try {
            o = (RouterPlanRuleEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}

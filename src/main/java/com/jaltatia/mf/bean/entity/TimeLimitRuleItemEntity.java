/*
 * Same fields and logic as RouterPlanRuleEntity: a name, seven weekday flags from Monday to Sunday
 * and start and end time strings. Flag index 0 is Monday and 6 is Sunday in setIndexDay,
 * getAllDays, toRepeat and isRepeatRight. The display helpers and the checks below work on those
 * fields only.
 */
package com.jaltatia.mf.bean.entity;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.util.CommonUtils;

import java.io.Serializable;

public class TimeLimitRuleItemEntity implements Serializable, Cloneable {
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
     * Returns a newly built array, so changing it does not touch the flags.
     */
    public int[] getAllDays() {
        int[] result = {mon, tue, wed, thu, fri, sat, sun};
        return result;
    }

    /**
     * An index outside 0..6 is skipped without any error.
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
     * Writes val to all seven flags, e.g. 0 clears every day.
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
     * For example 21:00 and 23:00 give "21:00-23:00"; a null time prints as "null".
     */
    public String toTime() {
        return getStartTime() + "-" + getEndTime();
    }

    /**
     * Adds a space and the resource name for each day whose flag is exactly 1, so any non-empty
     * result begins with a space. The resource array must list seven names in Monday-first order.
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
     * True only when the start is strictly earlier than the end within one day, comparing hours
     * and then minutes. For example 10:00-10:15 passes, while 10:15-10:00 and 23:00-01:00 fail. A
     * blank time or a non-numeric part returns false.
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
     * The rule is valid only if some flag equals exactly 1; a value such as 2 is not counted.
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
     * A field-by-field copy from Object.clone; the shared strings are immutable, so the copy can
     * be edited safely. The class implements Cloneable, so null is not returned in practice.
     */
    @Override
    public TimeLimitRuleItemEntity clone() {
        TimeLimitRuleItemEntity o = null;
        try {
            o = (TimeLimitRuleItemEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}

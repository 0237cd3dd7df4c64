/*
 * Wraps one time-schedule entry for a list adapter, together with three flags. The flags record
 * whether this host uses the entry, and whether the entry is selected or already in use in pool
 * management.
 */
package com.jaltatia.mf.bean;

public class RouterLimitTimeAdapterItemBean {
    public RouterSettingTimeItemBean timeBeanInfo;
    public boolean bIsTimeItemUsedInThisHost;
    public boolean bIsPoolMgtItemSelected;
    public boolean bIsPoolMgtItemIsInUsing;

    /**
     * Sets the same values Java would give by default: a null schedule entry and all flags false.
     * A caller must set timeBeanInfo before anything reads from it.
     */
    public RouterLimitTimeAdapterItemBean() {
        timeBeanInfo = null;
        bIsTimeItemUsedInThisHost = false;
        bIsPoolMgtItemSelected = false;
        bIsPoolMgtItemIsInUsing = false;
    }

    /**
     * Each argument maps to the field of the same meaning. isPoolMgtItemInUsing is stored in
     * bIsPoolMgtItemIsInUsing.
     */
    public RouterLimitTimeAdapterItemBean(
            RouterSettingTimeItemBean timeBeanInfo,
            boolean isTimeItemUsedInThisHost,
            boolean isPoolMgtItemSelected,
            boolean isPoolMgtItemInUsing
    ) {
        this.timeBeanInfo = timeBeanInfo;
        bIsTimeItemUsedInThisHost = isTimeItemUsedInThisHost;
        bIsPoolMgtItemSelected = isPoolMgtItemSelected;
        bIsPoolMgtItemIsInUsing = isPoolMgtItemInUsing;
    }
}

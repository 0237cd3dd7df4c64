/*
 * Pairs an update timestamp with a map from string keys to dates.
 */
package com.jaltatia.mf.bean.entity;

import java.util.Date;
import java.util.Map;

public class CloudMacBand {
    public Date updateTime;
    public Map<String,Date> brands;
}

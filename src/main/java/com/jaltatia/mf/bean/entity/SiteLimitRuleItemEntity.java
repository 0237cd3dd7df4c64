/*
 * Holds one domain string; Serializable and Cloneable, with no methods of its own.
 */
package com.jaltatia.mf.bean.entity;

import java.io.Serializable;

public class SiteLimitRuleItemEntity implements Serializable, Cloneable {
    public String domain;
}

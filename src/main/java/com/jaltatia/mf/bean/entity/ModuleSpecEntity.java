/*
 * Holds a single app_version string, with no behavior.
 */
package com.jaltatia.mf.bean.entity;

public class ModuleSpecEntity {
    public String app_version;
}

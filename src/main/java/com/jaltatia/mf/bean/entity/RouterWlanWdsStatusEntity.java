/*
 * Holds one integer status value, with no behavior.
 */
package com.jaltatia.mf.bean.entity;

public class RouterWlanWdsStatusEntity {
    public int status;
}

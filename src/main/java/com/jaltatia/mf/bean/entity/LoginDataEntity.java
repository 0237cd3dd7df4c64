/*
 * Three integer fields, code, time and group, with no behavior.
 */
package com.jaltatia.mf.bean.entity;

public class LoginDataEntity {
    public int code;
    public int time;
    public int group;
}

/*
 * Holds a total time count in seconds, as its name totalsec reads.
 */
package com.jaltatia.mf.bean.entity;

public class RuntimeEntity {
    public int totalsec;
}

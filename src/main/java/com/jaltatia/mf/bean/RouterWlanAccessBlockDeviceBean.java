/*
 * Holds one device entry: a title index and its MAC address both as text and as a long.
 */
package com.jaltatia.mf.bean;

/**
 * WLAN Access功能使用到的bean类
 */
public class RouterWlanAccessBlockDeviceBean {

    public int mTitleIndex;
    public String mMac;
    public long mLmac; // 该参数用于保存mac地址的long类型的原始数值


}

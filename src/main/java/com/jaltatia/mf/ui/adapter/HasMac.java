/*
 * Lets an item expose its MAC address as a string.
 */
package com.jaltatia.mf.ui.adapter;

public interface HasMac {

    String getMac();

}

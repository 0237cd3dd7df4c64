/*
 * A HashMap from string keys to arbitrary values, adding no behavior.
 */
package com.jaltatia.mf.bean.entity;

import java.util.HashMap;

public class CloudRequstHashMap extends HashMap<String, Object> {
}

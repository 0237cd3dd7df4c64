package com.jaltatia.mf.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a string map through an Intent extra. The map itself must be serializable; its type
 * (e.g. LinkedHashMap, which keeps the option order) survives the trip.
 */
public class SerializableMap implements Serializable {
    /**
     * Held as passed in, not copied; a map that is not serializable makes writing the extra fail.
     */
    private final Map<String, String> map;

    public SerializableMap(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }
}

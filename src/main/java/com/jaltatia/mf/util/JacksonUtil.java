package com.jaltatia.mf.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON writing through one shared Jackson ObjectMapper.
 */
public class JacksonUtil {
    /**
     * Shared across threads, so it must never be reconfigured after first use.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Returns null, after logging, when the value cannot be written.
     */
    public static String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            Logger.logError("toJson", e);
            // Callers must handle null, because no exception reaches them.
            return null;
        }
    }
}

/*
 * STAND-IN for the vendor's base library JSON helper (com.neusoft.si.base.core.utils.JsonUtil): Jackson.
 */
package com.neusoft.si.base.core.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T decode(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    public static String encode(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}

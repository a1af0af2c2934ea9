/*
 * Converts JSON text into beans with one configured Jackson ObjectMapper per instance. Fields in
 * the JSON that the bean lacks are skipped instead of failing.
 */
package com.meltavex.mobile.rmsdk.core.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON 到 bean 的转换（交给 Jackson），忽略 bean 中没有的字段
 */
public class JsonMapper {

    private final ObjectMapper mMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public <T> T readValue(String json, Class<T> cls) throws IOException {
        // Throws IOException on malformed JSON or values that do not fit the bean.
        return mMapper.readValue(json, cls);
    }
}

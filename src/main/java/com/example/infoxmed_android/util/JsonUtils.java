/*
 * Static Gson helper; a new Gson is built on every call.
 */
package com.example.infoxmed_android.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson helpers.
 */
public class JsonUtils {

    /**
     * Parses {@code json}, or returns null when it is not valid JSON for {@code clazz}.
     */
    public static <T> T fromJsonSafe(String json, Class<T> clazz) {
        try {
            // Gson also returns null for null or empty input, so a null result does not always
            // mean the JSON was invalid.
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

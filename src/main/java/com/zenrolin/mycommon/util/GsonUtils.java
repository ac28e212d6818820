/*
 * Static JSON conversion through one shared Gson instance, which can be reused across threads;
 * toObject takes a plain Class, so generic types lose their type arguments.
 */
package com.zenrolin.mycommon.util;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /** The object as JSON. */
    public static String fromObject(Object object) {
        return GSON.toJson(object);
    }

    /** The JSON read as a {@code type}. */
    public static <T> T toObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}

package com.samsung.android.authfw.pass.common.args;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The one Gson instance the argument classes share.
 */
public final class JsonHelper {
    private static final Gson GSON = new Gson();

    private JsonHelper() {
        throw new AssertionError();
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Unlike Gson, which gives null for null or blank input, this throws JsonSyntaxException, so
     * the callers' fromJson methods never validate a null object.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || json.trim().isEmpty()) {
            throw new JsonSyntaxException("json is empty");
        }
        T result = GSON.fromJson(json, classOfT);
        if (result == null) {
            throw new JsonSyntaxException("json is null");
        }
        return result;
    }
}

/*
 * Shares one Gson instance across callers and wraps JsonParser to turn text into a JSON tree.
 */
package com.lanbenia.shiwu.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 全局共用的Gson实例和JSON解析
 */
public class GsonUtil {
    /**
     * Created once when the class loads and reused on every call.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * 不是合法JSON时抛出JsonParseException
     */
    public static JsonElement parseString(String json) throws JsonParseException {
        return JsonParser.parseString(json);
    }
}

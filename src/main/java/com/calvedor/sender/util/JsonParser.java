package com.calvedor.sender.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson conversions. jsonToObject gives null for text that is not JSON of the class.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T jsonToObject(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject ObjectToJson(Object o) throws JSONException {
        return new JSONObject(ObjectToJsonStr(o));
    }

    public static String ObjectToJsonStr(Object o) {
        return gson.toJson(o);
    }
}

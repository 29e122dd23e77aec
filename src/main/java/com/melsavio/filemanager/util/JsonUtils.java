/*
 * Generic Gson helpers that turn an object into a JSON string and parse a string back into a given
 * Type. Each call builds a fresh Gson instance.
 */
package com.melsavio.filemanager.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * 对象序列化成Json字符串
     */
    public static <T> String toJson(Context context, T o) {
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<T>() {
        }.getType();
        return gson.toJson(o, type);
    }

    /**
     * 反序列化Json字符串为对象
     */
    public static <T> T fromJson(Context context, String jsonValue, Type type) throws Exception {
        Gson gson = new GsonBuilder().create();
        // Parse errors from Gson are not caught here and propagate to the caller through the
        // declared throws Exception.
        return gson.fromJson(jsonValue, type);
    }

}

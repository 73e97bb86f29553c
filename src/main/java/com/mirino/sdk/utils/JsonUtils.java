/*
 * Serializes and parses JSON through one shared Gson that writes null fields, and uses org.json
 * for single-field lookups. Parse failures are caught and become null, an empty list or 0, so
 * callers can't tell a missing value from malformed input. fromJsonList splits a top-level array
 * and parses each element through fromJson. getListField returns the "list" value as text, which
 * can then be passed to fromJsonList.
 */
package com.mirino.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * serializeNulls makes toJson write fields holding null as "key": null instead of leaving them
     * out.
     */
    private static volatile Gson gson = new GsonBuilder().serializeNulls().create();

    private JsonUtils() {
        gson.serializeNulls();
    }

    public static String toJson(Object object) {
        String json = null;
        if (object == null) {
            // A null object is written as the JSON literal null, so the result is the text "null",
            // not a Java null.
            json = gson.toJson(JsonNull.INSTANCE);
        } else {
            // 可能会出现类型转换异常
            try {
                // Only JsonSyntaxException is caught here; any other exception thrown by Gson
                // reaches the caller.
                json = gson.toJson(object);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    public static <T> List<T> fromJsonList(String jsonStr, Class<T> clazz) {

        if (TextUtils.isEmpty(jsonStr)) {
            return new ArrayList<T>();
        }

        try {

            List<T> list = new ArrayList<T>();

            // Only text that starts with "[" and ends with "]" is parsed. An object, or an array
            // with surrounding whitespace, gives an empty list.
            if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {

                // [ {} ]
                JsonArray jsonArray = JsonParser.parseString(jsonStr).getAsJsonArray();

                int length = jsonArray.size();
                for (int i = 0; i < length; ++i) {

                    // Each element is turned back into JSON text and parsed again by fromJson. An
                    // element that fails to parse is added to the list as null.
                    String json = jsonArray.get(i).toString();
                    T t = fromJson(json, clazz);
                    list.add(t);
                }
            }

            if (list.size() == 0) {
                list = new ArrayList<T>();
            }
            return list;
        } catch (Exception e) {
            // Any failure, such as an array containing malformed JSON, is passed to
            // LogUtils.handleException, and the caller gets an empty list.
            LogUtils.handleException(e);
            return new ArrayList<T>();
        }
    }

    public static <T> T fromJson(String jsonStr, Class<T> clazz) {

        // 可能会出现类型转换异常
        T result = null;
        try {
            result = gson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(String jsonStr, Type type) {

        // 可能会出现类型转换异常
        T result = null;
        try {
            result = gson.fromJson(jsonStr, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String getListField(String jsonStr) {

        String jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // org.json's getString returns the text form of any value, so an array under "list"
            // comes back as its JSON text. A missing key or bad input gives null.
            jsonArray = jsonObject.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static String getString(String jsonStr, String field) {

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.getString(field);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Double getDouble(String jsonStr, String field) {

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getDouble also accepts numeric strings, so "1.5" gives 1.5. Any failure returns
            // null.
            return jsonObject.getDouble(field);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getInt(String jsonStr, String field) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns 0, which can't be told apart from a field whose value really is 0.
            return 0;
        }
    }

}

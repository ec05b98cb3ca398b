/*
 * Static wrappers over one Gson instance: gsonString writes any object as JSON text, and the two
 * list readers turn a JSON array back into typed elements.
 */
package com.meldarel.youxuan.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers for the image lists and other values the API carries as JSON strings.
 */
public class GsonUtil {
    /**
     * Built once and reused by every call, rather than created per call.
     */
    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static String gsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * A JSON array as a list of cls; null for a null or empty string.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> gsonToList(String json, Class<T> cls) {
        // T is erased, so the List<cls> type is built at runtime with TypeToken.getParameterized
        // and Gson creates elements of cls. For example, ["a","b"] with String.class gives two
        // Strings. Malformed JSON throws JsonSyntaxException.
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * A JSON array as a mutable list of cls; empty for a null or empty string.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> jsonToList(String json, Class<T> cls) {
        // Asking for ArrayList rather than List makes Gson build an ArrayList, so the cast
        // matches. The null that Gson returns for empty input is replaced by a new list on the
        // next line.
        ArrayList<T> list = (ArrayList<T>) gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list == null ? new ArrayList<T>() : list;
    }
}

package com.dalvomex.hap.fv.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonListUtil {

    /** A JSON array as a list of clazz objects. */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String listToJson(List list) {
        return new Gson().toJson(list);
    }
}

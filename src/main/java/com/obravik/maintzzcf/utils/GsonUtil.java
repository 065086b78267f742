/*
 * Holds one Gson instance created in a static initializer and offers static helpers around it.
 * They turn any object into JSON, or parse JSON into a single bean or an ArrayList of a given
 * element class.
 */
package com.obravik.maintzzcf.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Description Gson工具类
 */
public class GsonUtil {
    private GsonUtil() {
    }


    /**
     * 保证只有一个instance实例
     */
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 将object对象转成json字符串
     *
     * @param object
     * @return
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 将gsonString转成泛型bean
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T toBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * 将json转成特定的cls的数组
     *
     * @param gsonString
     * @param <T>
     * @param cls
     * @return
     */
    public static <T> ArrayList<T> toList(String gsonString, Class<T> cls) {
        ArrayList<T> list = null;
        if (gson != null) {
            // getParameterized builds the List<cls> type at runtime, so elements are parsed as cls
            // rather than as generic maps. Gson creates an ArrayList for a List target, which the
            // assignment relies on.
            list = gson.fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
        }
        return list;
    }
}

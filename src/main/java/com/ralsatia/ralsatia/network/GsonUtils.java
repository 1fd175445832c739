/*
 * JSON helpers built on Gson. Both parse methods build a Gson that skips fields annotated with
 * GsonExcludeField, and they return null instead of throwing when parsing fails. ApiCallback
 * relies on that null to substitute its parse-error entity.
 */
package com.ralsatia.ralsatia.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsatia.ralsatia.annotation.GsonExcludeField;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {
    /**
     * A new Gson is built on every call. If clazz is not a BaseEntity subtype, the cast throws
     * inside the try and null is returned.
     */
    public static BaseEntity parseEntity(String json, Class<?> clazz) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                return fieldAttributes.getAnnotation(GsonExcludeField.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).create();
        BaseEntity entity = null;

        try {
            entity = (BaseEntity) gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * typeOfT should describe a List; if it does not, the implicit cast fails inside the try and
     * null is returned.
     */
    public static List<?> parseList(String json, Type typeOfT) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                return fieldAttributes.getAnnotation(GsonExcludeField.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).create();
        List<?> entity = null;

        try {
            entity = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Uses a default Gson, so fields marked GsonExcludeField are written here even though the
     * parse methods skip them.
     */
    public static String toJson(Object entity) {
        Gson gson = new Gson();
        return gson.toJson(entity);
    }
}

/*
 * Null-tolerant wrappers around fastjson2's JSONObject. Each method returns an Optional that is
 * empty when the input object is null or the string cannot be parsed, so callers chain map/orElse
 * instead of catching exceptions.
 */
package com.jalvadex.common.utils.fastjson;

import com.alibaba.fastjson2.JSONObject;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * @Classname FastJsonHelper
 * @Filename FastJsonHelper
 * @Description fastjson帮助组件
 */
public class FastJsonHelper {


    /**
     * Any exception thrown by fieldGetter is swallowed and gives an empty Optional, and so does a
     * null result.
     */
    public static <T> Optional<T> tryGetAndParse(JSONObject jsonObject, String key, BiFunction<JSONObject, String, T> fieldGetter) {
        return Optional.ofNullable(jsonObject).map(j -> {
            try {
                return fieldGetter.apply(j, key);
            } catch (Exception e) {

            }
            return null;
        });
    }

    public static Optional<Object> tryGet(JSONObject jsonObject, String key) {
        return Optional.ofNullable(jsonObject)
                .map(j -> j.get(key));
    }

    public static <T> Optional<T> tryGet(JSONObject jsonObject, String key,Class<T> clazz) {
        return Optional.ofNullable(jsonObject)
                .map(j ->  j.getObject(key,clazz));
    }

    public static Optional<JSONObject> tryParseObject(String jsonStr) {
        try {
            // If parseObject returns null, Optional.of throws, and the same catch turns that into
            // an empty Optional.
            return Optional.of(JSONObject.parseObject(jsonStr));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static <R> Optional<R> tryParseObjectAndThen(String jsonStr, Function<JSONObject, R> fun) {
        // Checked first, so a null function fails even when parsing fails.
        Objects.requireNonNull(fun);
        Optional<JSONObject> jo = tryParseObject(jsonStr);
        return jo.map(fun);
    }

}

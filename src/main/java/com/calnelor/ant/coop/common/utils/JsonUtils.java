/*
 * fastjson helpers that serialize any object and parse a JSON array into typed objects.
 */
package com.calnelor.ant.coop.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson 序列化工具
 */
public class JsonUtils {

    private JsonUtils() {
    }

    public static String writeObjectToFastJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * @param json JSON 数组文本
     */
    public static <T> List<T> writeFastJsonToListObject(Object json, Class<T> clazz) {
        // The argument is turned into text with String.valueOf first, so it must print as a JSON
        // array.
        return JSON.parseArray(String.valueOf(json), clazz);
    }
}

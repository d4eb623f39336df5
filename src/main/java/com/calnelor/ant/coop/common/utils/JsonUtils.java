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
     * @param json JSON 文本，或可序列化为 JSON 数组的对象
     */
    public static <T> List<T> writeFastJsonToListObject(Object json, Class<T> clazz) {
        String text = json instanceof String ? (String) json : JSON.toJSONString(json);
        return JSON.parseArray(text, clazz);
    }
}

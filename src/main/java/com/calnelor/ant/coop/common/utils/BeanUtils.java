/*
 * Delegates to Spring's copyProperties, which copies source properties onto target properties with
 * matching names and assignable types.
 */
package com.calnelor.ant.coop.common.utils;

/**
 * 同名且类型相容的属性拷贝
 */
public class BeanUtils {

    private BeanUtils() {
    }

    public static void copyProperties(Object source, Object target) {
        org.springframework.beans.BeanUtils.copyProperties(source, target);
    }
}

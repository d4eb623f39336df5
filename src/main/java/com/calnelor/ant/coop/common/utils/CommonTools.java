/*
 * Static helpers for broad emptiness checks and lenient conversion to Long.
 */
package com.calnelor.ant.coop.common.utils;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用工具
 */
public class CommonTools {

    private CommonTools() {
    }

    /**
     * null、空白文本、文本 "null"、空集合 均视为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // The literal text "null" counts as empty, but " null " with spaces does not, because
            // it is neither blank nor equal.
            return StringUtils.isBlank((CharSequence) obj) || "null".equals(obj.toString());
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        // Any other type, including an empty array or map, is reported as not empty.
        return false;
    }

    public static Long toLong(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        // Text is trimmed before parsing, so " 42 " gives 42 while "4.2" throws
        // NumberFormatException; a Number such as 4.9 truncates to 4.
        return isEmpty(obj) ? null : Long.valueOf(obj.toString().trim());
    }
}

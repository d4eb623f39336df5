/*
 * Helpers to render a throwable's stack trace as text and cut it down to its innermost cause.
 */
package com.calnelor.ant.coop.common.utils;

/**
 * 异常信息工具
 */
public class ExceptionUtils {

    private static final String CAUSED_BY = "Caused by:";

    private ExceptionUtils() {
    }

    public static String getStackTrace(Throwable throwable) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(throwable);
    }

    /**
     * 取最后一个 "Caused by:" 起的内容（没有则取全部），最多 max 个字符
     */
    public static String getExceptionCauseBy(String stackTrace, int max) {
        // With no cause, lastIndexOf gives -1 and Math.max keeps the whole trace; a negative max
        // makes substring throw.
        String causeBy = stackTrace.substring(Math.max(stackTrace.lastIndexOf(CAUSED_BY), 0));
        return causeBy.length() > max ? causeBy.substring(0, max) : causeBy;
    }
}

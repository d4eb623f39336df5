/*
 * Unchecked error for a duplicate rule name, with a fixed message.
 */
package com.calnelor.ant.coop.common.exception;

/**
 * 规则名称重复
 */
public class ConfigNameRepeatException extends RuntimeException {

    public ConfigNameRepeatException() {
        super("规则名称已存在.");
    }
}

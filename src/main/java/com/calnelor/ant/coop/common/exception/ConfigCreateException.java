/*
 * Unchecked error for a failed rule save, with a fixed message.
 */
package com.calnelor.ant.coop.common.exception;

/**
 * 规则保存失败
 */
public class ConfigCreateException extends RuntimeException {

    public ConfigCreateException() {
        super("规则保存失败.");
    }
}

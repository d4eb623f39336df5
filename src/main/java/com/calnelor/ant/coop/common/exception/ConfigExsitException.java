/*
 * Unchecked error raised when a rule already exists, with a fixed message.
 */
package com.calnelor.ant.coop.common.exception;

/**
 * 规则已存在
 */
public class ConfigExsitException extends RuntimeException {

    public ConfigExsitException() {
        super("规则已存在.");
    }
}

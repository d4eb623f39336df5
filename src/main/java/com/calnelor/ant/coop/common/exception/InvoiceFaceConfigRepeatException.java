/*
 * Unchecked error for a duplicate invoice configuration with the same bill type and both tax
 * numbers.
 */
package com.calnelor.ant.coop.common.exception;

/**
 * 发票配置类规则重复
 */
public class InvoiceFaceConfigRepeatException extends RuntimeException {

    public InvoiceFaceConfigRepeatException() {
        super("相同单据类型、销方税号、购方税号的发票配置规则已存在.");
    }
}

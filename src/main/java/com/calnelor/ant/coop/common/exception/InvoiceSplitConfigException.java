/*
 * Unchecked error for a wrong split rule; the caller supplies the message.
 */
package com.calnelor.ant.coop.common.exception;

/**
 * 拆票规则配置有误
 */
public class InvoiceSplitConfigException extends RuntimeException {

    public InvoiceSplitConfigException(String message) {
        super(message);
    }
}

/*
 * Invoice types, each mapped to a short string code that value() returns and fromValue parses.
 */
package com.calnelor.ant.coop.client.enums;

/**
 * 发票类型
 */
public enum InvoiceType {
    /** 专票 */
    SPECIAL("s"),
    /** 普票 */
    NORMAL("c"),
    /** 电票 */
    ELECTRONIC("ce"),
    /** 卷票 */
    ROLL("ju"),
    /** 机动车票 */
    VEHICLE("v");

    private final String value;

    InvoiceType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "S" or null is not found and throws with the
     * rejected value in the message.
     */
    public static InvoiceType fromValue(String value) {
        for (InvoiceType invoiceType : values()) {
            if (invoiceType.value.equals(value)) {
                return invoiceType;
            }
        }
        throw new IllegalArgumentException("发票类型有误：" + value);
    }
}

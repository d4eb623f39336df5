/*
 * Bill ownership codes: AR for the seller side and AP for the buyer side.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 单据归属
 */
public enum BusinessBillType {
    /** 销方 */
    AR("AR"),
    /** 购方 */
    AP("AP");

    private final String value;

    BusinessBillType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

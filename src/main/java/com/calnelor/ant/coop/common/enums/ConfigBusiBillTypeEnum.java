/*
 * Ownership codes for rules; ConfigQueryService compares against AR to choose the seller tenant
 * filter.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 结算单归属
 */
public enum ConfigBusiBillTypeEnum {
    /** 销方 */
    AR("AR"),
    /** 购方 */
    AP("AP");

    private final String value;

    ConfigBusiBillTypeEnum(String value) {
        this.value = value;
    }

    public String getBusiBillType() {
        return value;
    }
}

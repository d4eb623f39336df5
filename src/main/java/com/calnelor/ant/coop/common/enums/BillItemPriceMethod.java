/*
 * Price method codes: 0 when prices exclude tax, 1 when prices include tax.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 计价方式
 */
public enum BillItemPriceMethod {
    /** 不含税 */
    WITHOUT_TAX(0),
    /** 含税 */
    WITH_TAX(1);

    private final Integer value;

    BillItemPriceMethod(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}

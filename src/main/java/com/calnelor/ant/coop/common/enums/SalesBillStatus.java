/*
 * Bill status codes: 1 normal, 0 deleted, 9 voided; the tests upload these same values as the
 * batch status.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 单据状态
 */
public enum SalesBillStatus {
    /** 正常 */
    NORMAL(1),
    /** 删除 */
    DELETED(0),
    /** 作废 */
    INVALID(9);

    private final Integer value;

    SalesBillStatus(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}

/*
 * Detail line status codes: 1 for normal and 0 for deleted.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 单据明细状态
 */
public enum BillItemStatus {
    /** 正常 */
    NORMAL(1),
    /** 删除 */
    DELETED(0);

    private final Integer value;

    BillItemStatus(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}

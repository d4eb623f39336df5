/*
 * Validation scene codes; only import, with code 1, is defined.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 校验场景
 */
public enum ValidateType {
    /** 导入 */
    IMPORT(1);

    private final Integer value;

    ValidateType(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}

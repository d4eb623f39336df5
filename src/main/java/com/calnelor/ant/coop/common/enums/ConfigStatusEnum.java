/*
 * Rule status codes read through getStatus: 1 for normal and 0 for deleted.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 规则状态
 */
public enum ConfigStatusEnum {
    /** 正常 */
    NORMAL(1),
    /** 删除 */
    DELETE(0);

    private final Integer value;

    ConfigStatusEnum(Integer value) {
        this.value = value;
    }

    public Integer getStatus() {
        return value;
    }
}

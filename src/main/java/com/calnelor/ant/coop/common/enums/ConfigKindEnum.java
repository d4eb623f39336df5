/*
 * Rule kind codes: 1 for common rules and 2 for cooperative rules.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 配置标识
 */
public enum ConfigKindEnum {
    /** 通用 */
    COMMON(1),
    /** 协同 */
    COOP(2);

    private final Integer value;

    ConfigKindEnum(Integer value) {
        this.value = value;
    }

    public Integer code() {
        return value;
    }
}

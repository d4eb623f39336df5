/*
 * Rule configuration types keyed by integer codes 1 to 3, with a lenient lookup that returns null
 * for an unknown code and a strict one that throws.
 */
package com.calnelor.ant.coop.client.enums;

/**
 * 规则配置类型
 */
public enum ConfigTypeEnum {
    /** 拆票规则 */
    SPLIT_CONFIG_TYPE(1),
    /** 发票配置 */
    INVOICE_CONFIG_TYPE(2),
    /** 发票用户配置 */
    INVOICE_USER_CONFIG_TYPE(3);

    private final Integer configType;

    ConfigTypeEnum(Integer configType) {
        this.configType = configType;
    }

    public Integer getConfigType() {
        return configType;
    }

    public static ConfigTypeEnum getConfigTypeByValue(Integer value) {
        for (ConfigTypeEnum configTypeEnum : values()) {
            if (configTypeEnum.configType.equals(value)) {
                return configTypeEnum;
            }
        }
        return null;
    }

    /**
     * Strict lookup: an unknown code such as 4, or null, throws IllegalArgumentException instead
     * of returning null.
     */
    public static ConfigTypeEnum of(Integer value) {
        ConfigTypeEnum configTypeEnum = getConfigTypeByValue(value);
        if (configTypeEnum == null) {
            throw new IllegalArgumentException("规则类型有误");
        }
        return configTypeEnum;
    }
}

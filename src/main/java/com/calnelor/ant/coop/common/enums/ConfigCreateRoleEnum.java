/*
 * Role that created a rule, seller AR or buyer AP, exposed as its string code.
 */
package com.calnelor.ant.coop.common.enums;

/**
 * 创建方角色
 */
public enum ConfigCreateRoleEnum {
    /** 销方 */
    AR("AR"),
    /** 购方 */
    AP("AP");

    private final String value;

    ConfigCreateRoleEnum(String value) {
        this.value = value;
    }

    public String getCreateRole() {
        return value;
    }
}

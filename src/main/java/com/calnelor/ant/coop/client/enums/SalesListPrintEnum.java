/*
 * Sales list print options; only the do-not-print option exists, with string code "0" read through
 * getSalesListOpt.
 */
package com.calnelor.ant.coop.client.enums;

/**
 * 销货清单打印选项
 */
public enum SalesListPrintEnum {
    /** 不打印 */
    NOT_PRINT_SALES_LIST("0");

    private final String salesListOpt;

    SalesListPrintEnum(String salesListOpt) {
        this.salesListOpt = salesListOpt;
    }

    public String getSalesListOpt() {
        return salesListOpt;
    }
}

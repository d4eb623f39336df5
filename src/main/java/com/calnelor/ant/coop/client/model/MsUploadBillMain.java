/*
 * Header of an uploaded bill: number, type, both parties' tax numbers and names, an integer price
 * method, and totals with tax, without tax and of tax.
 */
package com.calnelor.ant.coop.client.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 导入单据主信息
 */
@Data
public class MsUploadBillMain {
    private String salesbillNo;
    private String salesbillType;
    private String sellerTaxNo;
    private String sellerName;
    private String purchaserTaxNo;
    private String purchaserName;
    private Integer priceMethod;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private BigDecimal taxAmount;
}

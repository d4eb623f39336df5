/*
 * One uploaded detail line: quantity, unit price, amounts with and without tax, tax rate and tax
 * amount, all BigDecimal so decimal values stay exact.
 */
package com.calnelor.ant.coop.client.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 导入单据明细
 */
@Data
public class MsUploadBillItem {
    private String itemName;
    private BigDecimal quantity;
    private BigDecimal unitPrice;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private BigDecimal taxRate;
    private BigDecimal taxAmount;
}

/*
 * Filter fields for the bill list query: bill number, ownership, and both parties' tax numbers.
 */
package com.calnelor.ant.coop.client.model;

import lombok.Data;

/**
 * 单据查询条件
 */
@Data
public class MsBillQueryModel {
    private String salesbillNo;
    private String businessBillType;
    private String sellerTaxNo;
    private String purchaserTaxNo;
}

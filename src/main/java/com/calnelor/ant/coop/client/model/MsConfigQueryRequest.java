/*
 * Criteria for the best-match rule lookup. An empty invoice type list applies no invoice filter,
 * and the tenant id used depends on ownership.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 规则匹配查询请求
 */
@Data
public class MsConfigQueryRequest {
    private Integer configType;
    private Integer status;
    private List<String> invoiceType;
    private String businessBillType;
    private Long sellerTenantId;
    private String sellerTaxNo;
    private Long purchaserTenantId;
    private String purchaserTaxNo;
    private String salesbillType;
}

/*
 * Transfer form of one rule configuration: name, type and kind codes, creator role, the bill and
 * invoice types it covers, each party's tenant, tax number, code and name, plus its items.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 规则配置
 */
@Data
public class MsConfigBean {
    private Long id;
    private String configName;
    private Integer configType;
    private Integer configKind;
    private String createRole;
    private String businessBillType;
    private String invoiceType;
    private String salesbillType;
    private Long sellerTenantId;
    private String sellerTaxNo;
    private String sellerNo;
    private String sellerName;
    private Long purchaserTenantId;
    private String purchaserTaxNo;
    private String purchaserNo;
    private String purchaserName;
    private List<MsConfigItemBean> itemList;
}

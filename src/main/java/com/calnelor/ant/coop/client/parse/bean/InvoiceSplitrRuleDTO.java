package com.calnelor.ant.coop.client.parse.bean;

import lombok.Data;

/**
 * 拆票规则
 */
@Data
public class InvoiceSplitrRuleDTO {
    /** 票面最大行数 */
    private Integer invoiceItemMaxRow;
    /** 销货清单最大行数 */
    private Integer salesListMaxRow;
    /** 销货清单打印选项 */
    private String saleListOption;
    /** 税控设备类型 */
    private String taxDeviceType;
}

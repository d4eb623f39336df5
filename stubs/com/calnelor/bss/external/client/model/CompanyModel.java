// 替身（stub）：BSS 公司服务的公司信息模型，仅含本服务读取的字段。
package com.calnelor.bss.external.client.model;

import lombok.Data;

@Data
public class CompanyModel {
    private Long companyId;
    private Long groupId;
    private String companyName;
    private String taxNo;
    /** 普票限额 */
    private String cquota;
    /** 专票限额 */
    private String squota;
    /** 电票限额 */
    private String ceQuota;
    /** 卷票限额 */
    private String juQuota;
}

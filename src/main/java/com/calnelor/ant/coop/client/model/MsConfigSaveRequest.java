/*
 * Batch save request: a list of configurations saved for a tenant by a user.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 规则配置保存请求
 */
@Data
public class MsConfigSaveRequest {
    private Long tenantId;
    private Long userId;
    private List<MsConfigBean> configBeanList;
}

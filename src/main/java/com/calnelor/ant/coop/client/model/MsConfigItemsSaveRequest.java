/*
 * Request to save a list of items for one configuration on behalf of a tenant and user.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 规则配置项保存请求
 */
@Data
public class MsConfigItemsSaveRequest {
    private Long configId;
    private Long tenantId;
    private Long userId;
    private List<MsConfigItemBean> configItemBeanList;
}

/*
 * One configuration item; its value is a list of strings, stored as JSON array text.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 规则配置项
 */
@Data
public class MsConfigItemBean {
    private Long id;
    private Long configId;
    private String configItemName;
    private String configItemDisplayName;
    private List<String> configItemValue;
}

package com.calnelor.ant.coop.client.model;

/**
 * 规则配置项查询返回
 */
public class MsConfigItemQueryResponse extends MsResponse {
}

/*
 * Delete request carrying the acting user and the configuration ids to remove.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 规则删除请求
 */
@Data
public class MsConfigDeleteRequest {
    private Long userId;
    private List<Long> configIdList;
}

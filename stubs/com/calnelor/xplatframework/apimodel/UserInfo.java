// 替身（stub）：平台库 com.calnelor.xplatframework 的当前用户信息，仅含本服务读取的字段。
package com.calnelor.xplatframework.apimodel;

import lombok.Data;

@Data
public class UserInfo {
    private Long groupId;
    private Long orgId;
    private String orgCode;
    private Long userId;
    private String userName;
    private String mobile;
}

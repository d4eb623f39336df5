// 替身（stub）：平台库 com.calnelor.xplatframework 未公开发布，此处仅提供本服务用到的返回码常量。
package com.calnelor.xplatframework.model;

public class Response {
    public static final Integer OK = 1;
    public static final Integer Fail = 0;
}

/*
 * Uniform reply: a status code, a message, and a result payload of any type.
 */
package com.calnelor.ant.coop.client.model;

import lombok.Data;

/**
 * 接口统一返回
 */
@Data
public class MsResponse {
    private Integer code;
    private String message;
    private Object result;
}

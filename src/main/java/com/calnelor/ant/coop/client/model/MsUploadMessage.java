/*
 * Upload envelope: version, source system, status, custom number and bill ownership, set once for
 * the list of bills in message.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 单据导入请求
 */
@Data
public class MsUploadMessage {
    private String versionNo;
    private String systemOrig;
    private String status;
    private String customNo;
    private String businessBillType;
    private List<MsMessage> message;
}

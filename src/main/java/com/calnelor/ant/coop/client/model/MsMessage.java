/*
 * One uploaded bill: its header fields and its detail lines.
 */
package com.calnelor.ant.coop.client.model;

import java.util.List;

import lombok.Data;

/**
 * 导入的一张单据：主信息及明细
 */
@Data
public class MsMessage {
    private MsUploadBillMain salesBillMain;
    private List<MsUploadBillItem> salesBillDetails;
}

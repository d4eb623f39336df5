/*
 * Declares the bill query endpoints: a GET lookup of one bill by id and a POST list query filtered
 * by MsBillQueryModel, both returning MsResponse.
 */
package com.calnelor.ant.coop.client.api;

import com.calnelor.ant.coop.client.model.MsBillQueryModel;
import com.calnelor.ant.coop.client.model.MsResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * 单据查询接口
 */
public interface BillQueryApi {

    @GetMapping("/bill")
    MsResponse bill(Long billId);

    @PostMapping("/billList")
    MsResponse billList(MsBillQueryModel billQueryModel);
}

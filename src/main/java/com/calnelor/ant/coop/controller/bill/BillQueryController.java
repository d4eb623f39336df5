/*
 * Serves the bill query endpoints by handing each request value straight to BillQueryService and
 * returning its response as is. It does no checking of its own, so a missing billId reaches the
 * service as null, and the service rejects it there.
 */
package com.calnelor.ant.coop.controller.bill;

import com.calnelor.ant.coop.client.annotation.MSApiV1Coop;
import com.calnelor.ant.coop.client.api.BillQueryApi;
import com.calnelor.ant.coop.client.model.MsBillQueryModel;
import com.calnelor.ant.coop.client.model.MsResponse;
import com.calnelor.ant.coop.service.bill.BillQueryService;
import com.calnelor.xplatframework.controller.BaseController;

import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 单据相关查询接口
 */
@MSApiV1Coop
public class BillQueryController extends BaseController implements BillQueryApi {

    private Logger logger = LoggerFactory.getLogger(BillQueryController.class);

    @Autowired
    BillQueryService billQueryService;

    @Override
    public MsResponse bill(@ApiParam(value = "单据id") @RequestParam(value = "billId", required = false) Long billId) {
        return billQueryService.queryBillById(billId);
    }


    /**
     * The request body goes to the service unchanged. Filtering on its fields, skipping deleted
     * bills and building the JSON result all happen in BillQueryService.getBillList.
     */
    @Override
    public MsResponse billList(@ApiParam(value = "请求参数信息") @RequestBody MsBillQueryModel billQueryModel) {
        return billQueryService.getBillList(billQueryModel);
    }
}

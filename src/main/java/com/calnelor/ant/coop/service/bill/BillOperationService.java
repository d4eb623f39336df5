/*
 * Spring-managed service for bill operations, holding a logger and one method, confirmBill, which
 * takes no arguments and returns an MsResponse.
 */
package com.calnelor.ant.coop.service.bill;

import com.calnelor.ant.coop.client.model.MsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BillOperationService {

    private Logger logger = LoggerFactory.getLogger(BillOperationService.class);

    public MsResponse confirmBill() {



        return null;
    }
}
